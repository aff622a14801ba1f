/*
 * Runs once an activity's first frame is drawn and, by the activity's simple class name, stops
 * that screen's PerfTracer traces.
 */
package app.bitrate

import android.app.Activity

class ActivityFirstFrameLogger(private val activity: Activity) : Runnable {

    override fun run() {
        try {
            val name = activity::class.java.simpleName
            when (name) {
                "SplashActivity" -> PerfTracer.stopTrace("splash_first_frame")
                "LanguageActivity" -> {
                    PerfTracer.stopTrace("language_first_frame")
                    PerfTracer.stopTrace("start_to_language")
                    // Reaching the language screen also ends the whole tracing session; true skips
                    // the fresh_install trace switch.
                    PerfTracer.stopSession(activity.application, true)
                }

                "WebViewActivity" -> PerfTracer.stopTrace("webview_first_frame")
            }
        } catch (_: Throwable) {
        }
    }
}
