package app.bitrate

import android.content.Context
import android.os.Build
import androidx.camera.core.impl.b2_2

object DeviceInfoReporter {
    fun reportDeviceInfo(context: Context) {
        try {
            val customKeys = mutableMapOf<String, String>()
            val androidId = AndroidIdProvider.getAndroidId(context)
            customKeys["androidId"] = androidId

            if (kotlin.text.n_2.i(Build.MANUFACTURER, "Xiaomi")) {
                customKeys["buildNumber"] = Build.DISPLAY
            }

            // androidId is always added, so the map is never empty; with only that key it goes
            // through the single-id call, otherwise all keys go through the builder.
            if (customKeys.size == 1 && customKeys.keys.contains("androidId")) {
                jf.g_2.a().c(androidId)
            } else if (customKeys.isNotEmpty()) {
                val builder = jf.d_2.a_2()
                for ((key, value) in customKeys) {
                    builder.b(key, value)
                }
                jf.g_2.a().d(builder.a())
            }
        } catch (e: Throwable) {
            logError(e)
        }
    }

    fun logError(e: Throwable) {
        b2_2.f(e, "e", e)
    }
}
