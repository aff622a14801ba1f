/*
 * When the prompt's action fires, this handler opens the system developer settings screen for a
 * result with request code 36. It then reports that navigation using the source already stored on
 * the activity's bean, and clears the activity's current fragment.
 */
package app.bridge

import android.content.Intent
import android.provider.Settings
import com.caltevex.android.webview.WebViewActivity
import app.device.DeveloperSettings
import app.device.SettingsActionListener

class DeveloperOptionsSettingsHandler(private val activity: WebViewActivity) : SettingsActionListener {
    override fun onAction() {
        // Any failure is swallowed, such as no activity handling the settings intent. When
        // startActivityForResult throws, the report and the fragment reset are skipped too.
        try {
            activity.run {
                startActivityForResult(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS), 36)
                DeveloperSettings.reportDeveloperSettings(applicationContext, "disable_developer_options", bean.settingsSource, "settings_intent_nav")
                currentFragment = null
            }
        } catch (e: Throwable) {
        }
    }
}
