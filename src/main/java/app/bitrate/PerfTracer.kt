/*
 * Times app startup with Firebase Performance: startSession opens one session trace, named
 * sub-traces are started and stopped by name, and stopSession writes each finished sub-trace as a
 * metric on the session trace and then resets. Activity lifecycle callbacks attach a first-draw
 * listener to each new activity and measure time spent with no started activity, which is
 * subtracted from sub-traces running across it. A recreated activity or any stopSession
 * unregisters the callbacks and clears all state.
 */
package app.bitrate

import android.app.Activity
import android.app.Application
import android.app.Application.ActivityLifecycleCallbacks
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.google.firebase.perf.util.FirstDrawDoneListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PerfTracer {
    /**
     * Cleared by reset; while false, the start and stop callbacks and stopSession do nothing.
     */
    var active: Boolean = true
        private set
    private var enabled: Boolean = true
    private var listening: Boolean = false

    private var trace: Trace? = null
    private var session = ""
    private var sessionLabel = ""
    private val traces: MutableMap<String, TraceTimer> = mutableMapOf()

    private var backgroundStartTime = 0L
    private var activityCount = 0
    var lifecycleCallbacks: ActivityLifecycleCallbacks? = object : ActivityLifecycleCallbacks {
        override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {
            if (!enabled && !listening) {
                reset(a.application); return
            }

            try {
                // A non-null saved state marks a recreated activity; tracing is abandoned rather
                // than timing it.
                if (savedInstanceState != null) {
                    reset(a.application); return
                }

                val view = a.findViewById<View>(android.R.id.content)
                // ActivityFirstFrameLogger stops this screen's traces when its content view is
                // next drawn.
                FirstDrawDoneListener.registerForNextDraw(view, ActivityFirstFrameLogger(a))
                listening = true
            } catch (e: Throwable) {
                DeviceInfoReporter.logError(e)
            }
        }

        override fun onActivityStarted(a: Activity) {
            if (!active) return

            // Post-increment makes this true only when going from zero to one started activity,
            // that is, returning to the foreground.
            if (activityCount++ == 0) {
                val staticStart = SystemClock.uptimeMillis()
                for (trace in traces.entries) {
                    try {
                        // Only traces started before the app went to the background and flagged
                        // then gain the gap. Example: background at 1000, foreground at 4000, a
                        // trace started at 500 gains 3000 ms of delay.
                        if (trace.value.startTime < backgroundStartTime && trace.value.inBackground && backgroundStartTime != 0L) {
                            trace.value.delay += (staticStart - backgroundStartTime)
                            trace.value.inBackground = false
                        }
                    } catch (_: Throwable) {
                    }
                }
                backgroundStartTime = 0
            }
        }

        override fun onActivityStopped(a: Activity) {
            if (!active) return

            // Zero started activities means the app went to the background; traces not yet stopped
            // are flagged for delay accounting.
            if (--activityCount == 0) {
                backgroundStartTime = SystemClock.uptimeMillis()
                for (trace in traces.entries) {
                    try {
                        if (trace.value.stopTime == 0L) trace.value.inBackground = true
                    } catch (_: Throwable) {
                    }
                }
            }
        }

        override fun onActivityResumed(a: Activity) {}
        override fun onActivityPaused(a: Activity) {}
        override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(a: Activity) {}
    }

    fun startSession(session: String, deviceId: String) {
        try {
            this.active = true
            this.session = session
            // The label is the local start time as day_month_year_hour_minute_second followed by
            // the device id.
            sessionLabel = SimpleDateFormat("dd_MM_yyyy_HH_mm_ss", Locale.ENGLISH).format(Date()) + "_" + deviceId
            trace = FirebasePerformance.getInstance().newTrace(session)
            trace?.putAttribute("Session", sessionLabel)
            trace?.start()
        } catch (e: Throwable) {
            DeviceInfoReporter.logError(e)
        }
    }

    fun stopSession(a: Application?, skipUpdate: Boolean) {
        try {
            if (!active) return

            // Without an open session trace nothing is recorded, but state is still reset.
            trace?.let {
                // Unless skipUpdate, a fresh_install session is replaced by a new app_metric trace
                // with the same label, and metrics are then written to the new trace.
                if (!skipUpdate && session == "fresh_install") {
                    this.session = "app_metric"
                    trace = FirebasePerformance.getInstance().newTrace(session)
                    trace?.putAttribute("Session", sessionLabel)
                    trace?.start()
                }

                recordMetrics()
                trace?.stop()
            }

            reset(a)
        } catch (e: Throwable) {
            DeviceInfoReporter.logError(e)
        }
    }

    // WebViewActivity's names for startTrace and stopTrace.
    fun start(traceName: String) = startTrace(traceName)

    fun stop(traceName: String) = stopTrace(traceName)

    fun startTrace(traceName: String) {
        // Empty or already started names are not recorded
        if (traceName.isEmpty()) {
            SessionPrefs.getUserId(); return
        } else if (traces.containsKey(traceName)) {
            SessionPrefs.getUserId(); return
        }
        // Times use uptimeMillis, so all starts, stops and delays are on the same clock, which
        // excludes deep sleep.
        traces[traceName] = TraceTimer(SystemClock.uptimeMillis())
    }

    fun stopTrace(traceName: String) {
        // Empty or never started names are not recorded
        if (traceName.isEmpty()) {
            SessionPrefs.getUserId(); return
        } else if (!traces.containsKey(traceName)) {
            SessionPrefs.getUserId(); return
        }

        try {
            // Stopping again overwrites the stop time, so the last stop wins.
            traces[traceName]?.stopTime = SystemClock.uptimeMillis()
        } catch (e: Throwable) {
            DeviceInfoReporter.logError(e)
        }
    }

    private fun recordMetrics() {
        for (trace in traces) {
            try {
                // Duration equals stop minus start minus background delay; for example start 500,
                // stop 6000 and delay 3000 give 2500. Unstopped traces are left out.
                if (trace.value.stopTime != 0L) this.trace?.putMetric(
                    trace.key, trace.value.stopTime - trace.value.startTime - trace.value.delay
                )
            } catch (_: Throwable) {
            }
        }
    }

    private fun reset(a: Application?) {
        try {
            traces.clear()
            trace = null
            // With the callbacks dropped, later activities get no first-draw listener and no
            // background accounting.
            lifecycleCallbacks?.let { a?.unregisterActivityLifecycleCallbacks(it) }
            lifecycleCallbacks = null
            active = false
            session = ""
            sessionLabel = ""
        } catch (e: Throwable) {
            DeviceInfoReporter.logError(e)
        }
    }

    /**
     * Per-name timing in uptime milliseconds; stopTime 0 means still running, and delay
     * accumulates background time.
     */
    private data class TraceTimer(
        val startTime: Long, var stopTime: Long = 0L, var delay: Long = 0L, var inBackground: Boolean = false
    ) {
        override fun toString(): String =
            "CustomTrace(\n        startTime: $startTime,\n        stopTime: $stopTime,\n        delay: $delay\n        inBackground: $inBackground\n    )"
    }
}
