/*
 * Checks whether a Settings.System integer equals an expected value, returning false when the
 * context was collected or the read fails; an absent setting reads as -1.
 */
package app.device

import android.content.Context
import android.provider.Settings
import java.lang.ref.WeakReference

internal object SettingsChecker {
    @JvmStatic
    fun hasSettingValue(context: WeakReference<Context?>, name: String?, value: Int): Boolean {
        try {
            if (context.get() != null) {
                val actualValue: Int =
                    Settings.System.getInt(context.get()?.getContentResolver(), name, -1)
                if (value == actualValue) {
                    return true
                }
            }
        } catch (e: Throwable) {
            loge(e)
        }
        return false
    }
}
