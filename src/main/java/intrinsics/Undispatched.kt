/*
 * Starts a coroutine block on the calling thread without dispatch, then turns its immediate result
 * into a completion state for the scoped coroutine.
 */
package intrinsics

import coroutines.ExceptionalState
import coroutines.JobStates
import internals.ScopedCoroutine
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * 在当前线程中直接执行提供的协程块, 直到第一次挂起.
 *
 * 若协程块挂起或仍需等待子协程完成, 返回 [COROUTINE_SUSPENDED];
 * 若以异常结束则抛出该异常; 否则返回拆箱后的最终状态.
 */
@Suppress("UNCHECKED_CAST")
public fun <T, R : ScopedCoroutine> ScopedCoroutine.startUndispatched(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    val result = try {
        // The coroutine itself serves as the continuation, so a later resume completes this
        // coroutine.
        block.startCoroutineUninterceptedOrReturn(receiver, this as Continuation<T>)
    } catch (e: Throwable) {
        ExceptionalState(e, false)
    }

    if (result === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    }
    // Commits the immediate result as the coroutine's final state.
    val state = makeCompletingOnce(result)
    if (state === JobStates.completingWaitingChildren) {
        return COROUTINE_SUSPENDED
    }
    if (state is ExceptionalState) {
        throw state.cause
    }

    return JobStates.unboxState(state)
}
