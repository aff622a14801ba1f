/*
 * Minimal continuation contract: a context plus resumption with an untyped result.
 */
package continuation

import kotlin.coroutines.CoroutineContext

interface Continuation2<in T> {
    val context: CoroutineContext

    fun resumeWith(result: Any)
}
