package flow.internal

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.functions.Function2

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.internal.ScopeCoroutine

// Folds over the emission context: counts elements shared with the collector's context and
// fails when the emitting job is not the collector's job.
class SafeCollectorCheck(@JvmField val collector: SafeCollector<*>) :
    Function2<Int, CoroutineContext.Element, Int> {

    override fun invoke(countAcc: Int, element: CoroutineContext.Element): Int {
        val key = element.key
        val collectorJob = collector.collectContext[key]

        // For the job key, the emitting job must be the collector's job, reached after skipping
        // ScopeCoroutine parents.
        if (key === Job) {
            val expectedChild = collectorJob as Job?
            // Skip scoped coroutines between the emitting job and the collector's job
            var actualChild = element as Job?
            while (actualChild != null && actualChild !== expectedChild && actualChild is ScopeCoroutine<*>) {
                actualChild = actualChild.parent
            }
            // A walk ending at null while a job is expected also throws. If both are null, it
            // matches without counting.
            return if (actualChild !== expectedChild) {
                error("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of $actualChild, expected child of $expectedChild.\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
            } else if (expectedChild != null) countAcc + 1 else countAcc
        }
        // Other elements must be the same instance. A mismatch returns Int.MIN_VALUE, so later
        // increments cannot bring the total back to a matching count.
        return if (element !== collectorJob) Int.MIN_VALUE else countAcc + 1
    }
}
