/*
 * Logs a success event, with the URL truncated to 99 characters, when the scroll script's result
 * arrives. It does so only if soft-input logging is enabled, and the script's returned value is
 * ignored.
 */
package webclient

import android.webkit.ValueCallback
import app.config.AnalyticsTracker
import app.config.RemoteConfig

/** Logged-only callback for the scroll script injection. */
class ScrollScriptCallback(private val url: String) : ValueCallback<String?> {
    override fun onReceiveValue(value: String?) {
        if (!RemoteConfig.isSoftInputLogEnabled()) return
        AnalyticsTracker.logEvent(
            category = "app_webview",
            flow = "aux_wv",
            state = "success",
            event = "scroll_script_injected",
            extraParams = mapOf("url" to url.take(99))
        )
    }
}
