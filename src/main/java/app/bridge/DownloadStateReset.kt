/*
 * Reloads the page saved in WebViewRetryManager.lastSource, or the login page with referral when
 * nothing is saved. It then resets the retry state with reset(true). setWvMetadata is what fills
 * lastSource.
 */
package app.bridge

import com.caltevex.android.webview.WebViewActivity
import app.device.WebViewRetryManager

class DownloadStateReset(private val activity: WebViewActivity) : () -> Unit {
    override fun invoke() {
        if (WebViewRetryManager.lastSource.isNotEmpty()) {
            activity.loadUrl(WebViewRetryManager.lastSource)
        } else {
            activity.loadLoginPageWithReferral()
        }
        WebViewRetryManager.reset(true)
    }
}
