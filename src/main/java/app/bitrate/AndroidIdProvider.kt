/*
 * Reads the device's android_id setting once and keeps it in a shared cache; getAndroidId returns
 * the cached value, or "0" when the lookup failed.
 */
package app.bitrate

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import app.device.loge

object AndroidIdProvider {
    @JvmField
    var cachedAndroidId: String? = null

    var androidId: String?
        get() = cachedAndroidId
        set(value) { cachedAndroidId = value }

    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String {
        if (cachedAndroidId == null) {
            try {
                val id = Settings.Secure.getString(context.contentResolver, "android_id")
                // Null or empty results are not cached, so the next call tries the lookup again.
                if (!id.isNullOrEmpty()) {
                    cachedAndroidId = id
                }
            } catch (e: Throwable) {
                loge(e)
            }
        }
        return cachedAndroidId ?: "0"
    }
}
