package app.background

import com.caltevex.android.helper.browserhelper.KbBrowserActivity

/**
 * kind selects the action and the type callback is cast to.
 */
class DispatchRunnable2(val callback: Any, val kind: Int) : Runnable {
    override fun run() {
        val runnable = callback
        when (kind) {
            else -> {
                val activity: KbBrowserActivity = runnable as KbBrowserActivity
                activity.exitPending = false
            }

        }
    }
}
