/*
 * Shows the progress bar and reloads the current page through JavaScript, marking the retry as
 * manual.
 */
package app.bridge

import app.device.loge
import app.device.WebViewRetryManager
import com.caltevex.android.webview.WebViewActivity

class ReloadWebViewAction(
    private val activity: WebViewActivity
) : Function0<Unit> {
    override fun invoke() {
        activity.showProgressBar()
        activity.binding?.let { b ->
            try {
                // The retry flags are set before the reload. Without a binding, only the progress
                // bar is shown.
                WebViewRetryManager.manualRetryPending = true
                WebViewRetryManager.autoRetryPending = false
                b.webBrowser?.loadUrl("javascript:window.location.reload()")
            } catch (e: Throwable) {
                loge(e)
            }
        }
    }
}
