/*
 * Asks the web page for a new captcha by calling a named JavaScript function, then hides overlay
 * messages and shows progress.
 */
package aadhaar.webview

import android.view.View
import app.databinding.PaperlessBaseBinding

class CaptchaRefreshListener(
    private val binding: PaperlessBaseBinding,
    private val fragment: AadhaarWebViewFragment,
    private val callbackName: String
) : View.OnClickListener {

    /**
     * Clicks are ignored while the binding's container is visible. The call takes no arguments, so
     * a callbackName of "x" loads "javascript:x()".
     */
    override fun onClick(view: View?) {
        // Only allow refresh if container is hidden
        if (binding.container.visibility == View.VISIBLE) return

        // Request new captcha
        fragment.binding?.webView?.loadUrl("javascript:$callbackName()")
        fragment.trackEvent("refresh_captcha_clicked", null)

        // Hide overlay messages
        fragment.binding?.overlayOtp?.apply {
            aadhaarTitle.visibility = View.GONE
            securityCodeError.visibility = View.GONE
            securityCodeRefresh.visibility = View.GONE
        }
        fragment.showProgressOnUi()
    }
}
