package ai.syvevia.faceclient.utils

import aadhaar.webview.PdfPasswordFragment
import android.webkit.WebView
import app.device.loge
import androidx.work.CoroutineWorker
import app.async.RequestSupport
import app.background.SessionController
import checks.ViewLogger
import com.appsflyer.AFLogger
import futures.WorkFuture.ResultSuccess
import kotlin.jvm.functions.Function1
import listenerutil.ListenerUtils
import lottie.LottieFailureListener
import lottie.LottieTaskHolder
import lottieutil.LottieLog
import perf.PerfApp
import registry.ListenerRegistry

/**
 * Runnable that picks its action by type. Each branch casts target to its own type, so a type
 * paired with the wrong target throws ClassCastException.
 */
class ClickDispatcher(obj: Any?, i: Int) : Runnable {
    val target = obj
    val type   = i

    /**
     * Active listeners are dispatched but kept, while pending ones are dispatched once and then
     * dropped. Each collection is locked only while it is being walked.
     */
    private fun clearListeners() {
        val registry = target as ListenerRegistry
        synchronized(registry.listeners) {
            registry.listeners.forEach { ListenerUtils.dispatch(it) }
        }
        synchronized(registry.pendingListeners) {
            registry.pendingListeners.forEach { ListenerUtils.dispatch(it) }
            registry.pendingListeners.clear()
        }
    }

    override fun run() {
        when (type) {
            0 -> {
                DTSensorBiometrics.registerSensorListeners(target as DTSensorBiometrics)
            }
            1 -> {
                val task = target as SessionController.SessionTask.SessionTaskState
                // A cancelled task does nothing. Otherwise shouldForceOpen decides between
                // forceOpen and a normal open.
                if (!task.cancelled) {
                    ViewLogger.checkState(
                        null,
                        task.sessionTask.controller.state == SessionController.SessionStatus.REOPENING,
                    )
                    if (task.sessionTask.shouldForceOpen()) {
                        task.sessionTask.controller.forceOpen(true)
                    } else {
                        task.sessionTask.controller.open(true)
                    }
                }
            }
            2 -> {
                (target as RequestSupport.ActionTarget).perform()
            }
            3 -> {
                LibraryInfoAdapter.ensureNull(target)
                // the owning instance is always null on this path
                throw NullPointerException()
            }
            4 -> {
                val worker = target as CoroutineWorker
                // The job is cancelled only once the future already holds a ResultSuccess. Any
                // other future state leaves it running.
                if (worker.future.value is ResultSuccess) {
                    worker.job.cancel(null)
                }
            }
            5 -> {
                val holder = target as LottieTaskHolder
                val result = holder.result
                // With no result yet, nothing is notified.
                if (result != null) {
                    val value = result.value
                    if (value != null) {
                        holder.notifySuccess(value)
                    } else {
                        val exception = result.exception
                        synchronized(holder) {
                            // Listeners run over a copy, so one that changes failureListeners
                            // during its callback cannot disturb the loop.
                            val copy = ArrayList<LottieFailureListener>(holder.failureListeners)
                            if (copy.isEmpty()) {
                                LottieLog.warning("Lottie encountered an error but no failure listener was added:", exception)
                            } else {
                                copy.forEach { it.onResult(exception) }
                            }
                        }
                    }
                }
            }
            6 -> {
                AFLogger.log(target as Function1<String, Boolean>)
            }
            7 -> {
                clearListeners()
            }
            8 -> {
                val perf = target as PerfApp
                val enabled = perf.isEnabled
                perf.controls.primary.setEnabled(enabled)
                perf.controls.secondary.setEnabled(enabled)
            }
            9 -> {
                val fragment = target as PdfPasswordFragment
                val binding = fragment.binding
                if (binding != null) {
                    val scrollView = binding.scrollView
                    if (scrollView != null) {
                        // 130 is View.FOCUS_DOWN, so this scrolls to the bottom. Nothing happens
                        // when the binding or scroll view is null.
                        scrollView.fullScroll(130)
                    }
                }
            }
            else -> {
                // Every other type, including a null target, lands here. A failed reload is logged
                // and not rethrown.
                val webView = target as WebView?
                if (webView != null) {
                    try {
                        webView.loadUrl("javascript:window.location.reload()")
                    } catch (th: Throwable) {
                        loge(th)
                    }
                }
            }
        }
    }
}
