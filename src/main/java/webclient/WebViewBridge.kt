/*
 * Methods exposed to page JavaScript through @JavascriptInterface let the page read the WebView
 * type, close the activity, open links in an outside app and report URL changes. JavaScript calls
 * arrive off the UI thread, so onUrlChanged posts its window change through SoftInputModeSetter.
 * The activity's extraData keeps the last handled URL, so a repeated report of the same URL does
 * nothing.
 */
package webclient

import app.device.loge
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.WindowManager
import android.webkit.JavascriptInterface
import app.bitrate.SessionPrefs
import app.config.AnalyticsTracker
import app.config.RemoteConfig
import com.caltevex.android.helper.browserhelper.KbBrowserActivity

class WebViewBridge(val context: Context) {

    @JavascriptInterface
    fun getWebviewType(): String {
        return "aux"
    }

    @JavascriptInterface
    fun exit() {
        // If the context is not a KbBrowserActivity, exit has no effect.
        if (context is KbBrowserActivity) {
            SessionPrefs.getUserId()
            context.finish()
        }
    }

    @JavascriptInterface
    fun openInBrowser(link: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            // With component and selector cleared, the system resolves the intent by action,
            // category and URI alone. Failures such as no matching app are logged and not passed
            // back to JavaScript.
            intent.component = null
            intent.selector = null
            context.startActivity(intent)
        } catch (e: Throwable) {
            loge(e)
        }
    }

    @JavascriptInterface
    fun onUrlChanged(url: String) {
        val ctx = context
        try {
            val activity = ctx as KbBrowserActivity
            if (activity.extraData == url) return

            // For example, ".../authentication/login" gets ADJUST_PAN and any other URL gets
            // ADJUST_RESIZE.
            val softInputMode = if (url.contains("authentication")) {
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
            } else {
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            }

            activity.runOnUiThread(SoftInputModeSetter(this, softInputMode))

            if (RemoteConfig.isSoftInputLogEnabled()) {
                AnalyticsTracker.logEvent(
                    "app_webview",
                    "aux_wv",
                    status = "success",
                    param1 = "soft_input_mode_set",
                    extra = mapOf(
                        "url" to url.substringBefore("?").take(99),
                        "inputMode" to softInputMode.toString()
                    )
                )
            }

            // The URL is stored only after every earlier step succeeds, so if anything throws, the
            // same URL is handled again next time.
            activity.extraData = url
        } catch (e: Throwable) {
            loge(e)
        }
    }
}
