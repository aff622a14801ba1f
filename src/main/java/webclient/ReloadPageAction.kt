/*
 * Action that shows progress and reloads the activity's current page. Before reloading, it sets
 * WebViewRetryManager's manual-retry flag and clears its auto-retry flag.
 */
package webclient

import app.device.loge
import android.webkit.WebView
import app.device.WebViewRetryManager
import com.caltevex.android.helper.browserhelper.KbBrowserActivity

class ReloadPageAction(private val activity: KbBrowserActivity) : () -> Unit {
    override fun invoke() {
        activity.showProgress()
        val webView: WebView? = activity.binding?.webView
        try {
            WebViewRetryManager.manualRetryPending = true
            WebViewRetryManager.autoRetryPending = false
            // A javascript: URL runs the reload inside the loaded page, so the current location
            // reloads. A null binding or WebView skips this step, but the flags are still set.
            webView?.loadUrl("javascript:window.location.reload()")
        } catch (e: Throwable) {
            loge(e)
        }
    }
}
