package app.background

import android.hardware.camera2.TotalCaptureResult
import android.os.Bundle
import crashshield.CrashReporter
import events.Event
import events.EventHandler
import app.databinding.ActivityWebViewBinding
import loginlog.LoginTracker

/**
 * Runnable built from two captured objects; [opcode] selects the work done.
 */
class DispatchRunnable(
    val opcode: Int,
    val target: Any,
    val arg: Any?,
) : Runnable {

    override fun run() {
        when (opcode) {
            2 -> {
                val command = target as Runnable
                ai.syvevia.faceclient.utils.c_2.e(arg)
                // The enclosing instance is never available here, so this branch always fails.
                throw NullPointerException()
            }
            4 -> {
                // The handler is the entry's key. The entry's value is not used.
                val pair = target as Map.Entry<*, *>
                val event = arg as Event
                (pair.key as EventHandler).handle(event)
            }
            0 -> {
                // Notify capture result listeners and drop the ones that are done
                val cameraSessionWrapper = target as ConsentActivity.CameraSessionWrapper
                val captureResult = arg as TotalCaptureResult
                // Finished listeners are collected first and removed after the loop, so
                // resultListeners is not modified while it is being iterated.
                val filtered = HashSet<ConsentActivity.CaptureResultListener>()
                for (sub in cameraSessionWrapper.resultListeners) {
                    if (sub.onCaptureResult(captureResult)) {
                        filtered.add(sub)
                    }
                }
                // When no listener reported completion, the removal is skipped.
                if (filtered.isNotEmpty()) {
                    cameraSessionWrapper.resultListeners.removeAll(filtered)
                }
            }
            1 -> {
                val out = target as androidx.camera.core.f_2
                val inputProxy = arg as androidx.camera.core.f_2?
                out.b()
                // The second proxy is optional. Only a non-null one gets the same call as the
                // first.
                if (inputProxy != null) {
                    inputProxy.b()
                }
            }
            3 -> {
                val tracker = target as LoginTracker
                val params = arg as Bundle
                // Logging is skipped while CrashReporter marks LoginTracker as crashing. A failure
                // inside the logger is reported instead of propagating out of the runnable.
                if (!CrashReporter.isCrashing(LoginTracker::class.java)) {
                    try {
                        tracker.logger.logEvent(params, "fb_mobile_login_heartbeat")
                    } catch (th: Throwable) {
                        CrashReporter.report(LoginTracker::class.java, th)
                    }
                }
            }
            else -> {
                val h = target as ActivityWebViewBinding
                val js = arg as String
                // Any failure loading the string is caught and handed off, so it never escapes the
                // runnable.
                try {
                    h.webBrowser.loadUrl(js)
                } catch (th: Throwable) {
                    androidx.camera.core.impl.b2_2.f(th, "e", th)
                }
            }
        }
    }
}
