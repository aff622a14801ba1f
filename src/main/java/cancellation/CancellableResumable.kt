/*
 * Contract for a target that can be resumed with a value and exposes its context.
 */
package cancellation

import kotlin.coroutines.CoroutineContext

interface CancellableResumable<in T> {
    fun tryResume(value: Any, idempotent: Any?): Boolean

    val context: CoroutineContext
}
