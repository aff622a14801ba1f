/*
 * Runnable whose kind selects one of several deferred actions; each branch casts target and
 * argument to the types it expects, so a mismatched pair throws ClassCastException when run. Kind
 * 3 and any unlisted kind go to the else branch, which loads the argument as a URL into the
 * binding's web view.
 */
package app.background

import app.databinding.ActivityWebViewBinding
import app.task.adapter.DeferredResult
import cameracore.ImageReaderWrapper
import workfutures.AbstractResultFuture
import workfutures.SettableResultFuture
import workrunners.ForegroundRunner

class ViewRunnable(val kind: Int, val target: Any, val argument: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                target as androidx.camera.core.impl.l_2
                target.b(argument as androidx.camera.core.impl.u_2)
            }
            1 -> {
                target as androidx.camera.core.impl.SessionConfig.c_2
                val sessionError = androidx.camera.core.impl.SessionConfig.SessionError.SESSION_ERROR_SURFACE_NEEDS_RESET
                target.onError()
            }
            2 -> {
                target as ImageReaderWrapper
                val config = argument as androidx.camera.core.impl.z0_2.a_2
                config.a(target)
            }
            4 -> {
                target as ForegroundRunner
                @Suppress("UNCHECKED_CAST")
                val appRequests = argument as SettableResultFuture<Any?>
                val response = target.future.value
                // If the runner's future already holds a Cancellation, the settable future is
                // cancelled instead of being chained to the worker's foreground info future.
                if (response !is AbstractResultFuture.Cancellation) {
                    appRequests.setFuture(target.worker.foregroundInfoFuture())
                } else {
                    appRequests.cancel(true)
                }
            }
            5 -> {
                target as Runnable
                val deferredCallback = argument as DeferredResult.DeferredCallback
                // An Exception from the wrapped runnable goes to the deferred result's fail
                // instead of escaping run(). Throwables that are not Exceptions still propagate.
                try {
                    target.run()
                } catch (e2: Exception) {
                    (deferredCallback as DeferredResult.ResultCallback).`this$0`.fail(e2)
                }
                return
            }
            else -> {
                target as ActivityWebViewBinding
                val webView = target.webBrowser
                webView.loadUrl(argument as String)
            }
        }
    }
}
