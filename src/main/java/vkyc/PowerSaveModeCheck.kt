/*
 * Runs as a no-argument task that decides whether power saving is on and reports "true" or "false"
 * to analytics under reason is_power_saver_mode. Below Lollipop, or when anything is thrown, the
 * reported value is false.
 */
package vkyc

import android.content.Context
import android.os.Build
import android.os.PowerManager
import app.device.loge
import app.config.AnalyticsTracker
import app.device.SettingsChecker
import java.lang.ref.WeakReference
import java.util.Locale

class PowerSaveModeCheck(val context: Context) : () -> Unit{
      override fun invoke() {
            val weakReference = WeakReference(context)
            var isPowerSaveModeOpen: Boolean
            try {
                  // Huawei and Xiaomi are matched on the upper-cased manufacturer and checked
                  // through SettingsChecker with a vendor key and number. Other devices ask
                  // PowerManager, where a cleared reference or missing service gives false.
                  isPowerSaveModeOpen = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // some vendors expose power saving only through their own settings keys
                        when (Build.MANUFACTURER.uppercase(Locale.getDefault())) {
                              "HUAWEI" -> SettingsChecker.hasSettingValue(weakReference,"SmartModeStatus",4)
                              "XIAOMI" -> SettingsChecker.hasSettingValue(weakReference,"POWER_SAVE_MODE_OPEN",1)
                              else -> ((weakReference.get()?.getSystemService(Context.POWER_SERVICE) as? PowerManager)?.isPowerSaveMode == true)
                        }
                  } else false
            } catch (e: Throwable) {
                  loge(e)
                  isPowerSaveModeOpen = false
            }
            AnalyticsTracker.logEvent("video_kyc", "vkyc_termination_service", isPowerSaveModeOpen.toString(), reason = "is_power_saver_mode")
      }
}
