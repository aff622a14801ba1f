package app.bitrate

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import androidx.camera.core.impl.b2_2

object AndroidIdProvider {
    private var cachedAndroidId: String? = null

    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String {
        // Only a non-empty id is cached, so a failed or empty read is retried on the next call and
        // "0" is returned meanwhile.
        if (cachedAndroidId == null) {
            try {
                val id = Settings.Secure.getString(context.contentResolver, "android_id")
                if (!id.isNullOrEmpty()) {
                    cachedAndroidId = id
                }
            } catch (e: Throwable) {
                b2_2.f(e, "e", e)
            }
        }
        return cachedAndroidId ?: "0"
    }
}
