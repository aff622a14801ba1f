/*
 * Holds a continuation's state in one volatile field that is changed only through compare-and-set
 * retry loops, so resume and cancel can race on different threads without locks. resumeState moves
 * the state from the registered symbol to a list holding the value, or adds to an existing list,
 * and reports the outcome as an integer code. cancel replaces any state except completed with the
 * cancelled symbol. tryResume and invoke are thin entry points onto these two loops, and invoke is
 * the cancel-handler callback.
 */
package cancellation

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

import kotlin.coroutines.CoroutineContext

import base.Segment

import collections.ListConverter
import collections.ListUtils2

import core.CancelHandler
import core.PendingState
import core.Waiter

class CancellableContinuationImpl<T> : CancelHandler(), CancellableResumable<T>, Waiter {

    inner class Marker

    /**
     * Must stay volatile and keep the name "state", because the updater below looks the field up
     * by that name and rejects a non-volatile field.
     */
    @Volatile
    private var state: Any? = null

    companion object {
        /**
         * JvmField exposes the updater as a plain static field shared by every instance.
         */
        @JvmField
        val STATE_UPDATER = AtomicReferenceFieldUpdater.newUpdater (
            CancellableContinuationImpl::class.java, Any::class.java, "state")
    }

    override fun tryResume(value: Any, idempotent: Any?): Boolean {
        return resumeState(value) == 0
    }

    override fun onCancellation(segment: Segment<*>, index: Int) {

    }

    /**
     * The cause is not stored. A stored value list is overwritten too, and the loop retries only
     * when another thread changed the state between the read and the compare-and-set.
     */
    public override fun cancel(cause: Throwable?) {
        while (true) { // lock-free loop on state
            val state = this.state
            if (state == ContinuationStates.stateCompleted) return
            val update = ContinuationStates.stateCancelled
            if (STATE_UPDATER.compareAndSet(this, state, update)) {
                return // continuation was successfully cancelled, exit loop
            }
        }
    }

    /**
     * Returns 1 when the value was stored, 2 when already cancelled, and 3 when completed or
     * holding a Marker. For example, from stateReg the value is wrapped into a list, and a second
     * call then prepends onto that list.
     */
    fun resumeState(value: Any?): Int {
        while (true) { // lock-free loop on state
            val state = this.state
            when (state) {
                is PendingState -> continue
                ContinuationStates.stateCompleted, is CancellableContinuationImpl<*>.Marker -> return 3
                ContinuationStates.stateCancelled -> return 2
                ContinuationStates.stateReg -> {
                    val update =ListConverter.wrap(value)
                    return if (STATE_UPDATER.compareAndSet(this, state, update)){
                        1
                    } else continue
                }
                is List<*> -> {
                    val update = ListUtils2.prepend(value,state)
                    return if (STATE_UPDATER.compareAndSet(this, state, update)){
                        1
                    } else continue
                }
                else -> error("Unexpected state: $state")
            }
        }
    }
    override val context: CoroutineContext
        get() =  nullContext()

    // No context is held; the getter hands back null despite the non-null type.
    @Suppress("UNCHECKED_CAST")
    private fun <C> nullContext(): C = null as C

    /**
     * The cause must be a Throwable or null, since the cast throws ClassCastException otherwise.
     */
    override fun invoke(cause: Any?) {
        cancel(cause as Throwable?)
    }

}
