/*
 * Runs work off the main thread with coroutines launched in GlobalScope, logging each failure
 * through loge. doAsync runs a worker on the default dispatcher and then an optional callback on
 * the main thread. runOnExecutor sends work to one lazily created, named single-thread dispatcher
 * per ExecutorType, cached in contextByExecutor for later calls.
 */
package app.bitrate

import app.device.loge
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.LinkedHashMap
import java.util.concurrent.Executors

object ThreadUtil {

    @JvmStatic
    fun doAsync(onWorker: () -> Unit, onComplete: (() -> Unit)?) {
        GlobalScope.launch(Dispatchers.Default + exceptionHandler) {
            // A worker failure is logged, not rethrown, so onComplete still runs after a failed
            // worker.
            try { onWorker() } catch (t: Throwable) { loge(t) }
            onComplete?.let {
                withContext(Dispatchers.Main) {
                    try { it() } catch (t: Throwable) { loge(t) }
                }
            }
        }
    }

    @JvmStatic
    fun doAsync(onWorker: () -> Unit) {
        doAsync(onWorker, null)
    }

    @JvmStatic
    fun doAsyncWithCallback(onWorker: () -> Unit, onComplete: (() -> Unit)?) = doAsync(onWorker, onComplete)

    enum class ExecutorType { CONFIG_FETCH, PUSH_NOTIFICATION }
    @JvmField
    val contextByExecutor: LinkedHashMap<ExecutorType, ExecutorCoroutineDispatcher> = LinkedHashMap()
    @JvmField
    val exceptionHandler = ExceptionHandler()
    /**
     * Attached to every launch here so that uncaught coroutine failures are logged.
     */
    class ExceptionHandler : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            loge(exception)
        }
    }

    @JvmStatic
    fun runOnExecutor(executor: ExecutorType, onWorker: suspend () -> Unit) {
        // The map is locked so that two concurrent first calls for one type create only one
        // executor. Each type keeps its single thread, so its tasks run one at a time except where
        // they suspend.
        val dispatcher: ExecutorCoroutineDispatcher = synchronized(contextByExecutor) {
            var exec = contextByExecutor[executor]

            if (exec == null) {
                val taskExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory(executor))
                exec = taskExecutor.asCoroutineDispatcher()
                contextByExecutor[executor] = exec
            }
            exec
        }
        GlobalScope.launch(exceptionHandler + dispatcher) {
            onWorker()
        }
    }
}
