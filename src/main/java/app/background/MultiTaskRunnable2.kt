package app.background

import android.content.Context
import android.content.Intent
import android.os.Build
import app.device.loge
import androidx.core.content.ContextCompat
import app.config.RemoteConfig
import com.caltevex.android.helper.vkyc.VKYCFGTerminationService

/**
 * Runs one of several unrelated tasks selected by kind. target and argument are cast to the types
 * that kind expects, so a mismatched pair fails with ClassCastException at run time.
 */
class MultiTaskRunnable2(
    val kind: Int,
    val target: Any?,
    val argument: Any?
) : Runnable {
    override fun run() {
        when (kind) {
            else -> {
                val context = target as Context
                val url = argument as String
                try {
                    val intent = Intent(context, VKYCFGTerminationService::class.java)
                    intent.putExtra("url", url)
                    intent.putExtra("sleepTime", RemoteConfig.getTerminationSleepTime())
                    // From API 26, a service started from the background must be started as a
                    // foreground service. Older versions use startService. Failures are passed to
                    // loge, not thrown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(context, intent)
                    } else {
                        context.startService(intent)
                    }
                } catch (e: Throwable) {
                    loge(e)
                }
            }
        }
    }
}
