/*
 * Tags Crashlytics reports with device identity: the Android id, plus the build display string on
 * Xiaomi devices. With only the id, it becomes the Crashlytics user id; otherwise all entries are
 * sent as custom keys.
 */
package app.bitrate

import android.content.Context
import android.os.Build
import com.google.firebase.crashlytics.CustomKeysAndValues
import com.google.firebase.crashlytics.FirebaseCrashlytics

object DeviceInfoReporter {
    fun reportDeviceInfo(context: Context) {
        try {
            val customKeys = mutableMapOf<String, String>()
            val androidId = AndroidIdProvider.getAndroidId(context)
            customKeys["androidId"] = androidId

            if (Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)) {
                customKeys["buildNumber"] = Build.DISPLAY
            }

            // The map always holds androidId, so this branch is taken exactly when no Xiaomi build
            // number was added.
            if (customKeys.size == 1 && customKeys.keys.contains("androidId")) {
                FirebaseCrashlytics.getInstance().setUserId(androidId)
            } else if (customKeys.isNotEmpty()) {
                val builder = CustomKeysAndValues.Builder()
                for ((key, value) in customKeys) {
                    builder.putString(key, value)
                }
                FirebaseCrashlytics.getInstance().setCustomKeys(builder.build())
            }
        } catch (e: Throwable) {
            // Failures while tagging are themselves sent to Crashlytics as non-fatal exceptions.
            logError(e)
        }
    }

    fun logError(e: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(e)
    }
}
