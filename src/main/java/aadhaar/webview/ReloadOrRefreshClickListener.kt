/*
 * Handles two retry buttons on the paperless page, chosen by the constructor used. The
 * AadhaarWebViewFragment form reloads the web view after an error, and the captcha form requests a
 * new captcha image. Both act on the PaperlessBaseBinding passed in.
 */
package aadhaar.webview

import android.view.View

import app.databinding.PaperlessBaseBinding
import app.nortarel.AadhaarWebViewFragment as CaptchaFragment
import com.caltevex.android.nortarel.NortarelActivity

class ReloadOrRefreshClickListener : View.OnClickListener {
    /**
     * 1 for the captcha constructor and 0 for the web-view constructor; onClick casts fragment
     * back to the matching type.
     */
    val action: Int
    val viewBinder: PaperlessBaseBinding
    val fragment: NortaRelUploadFragment

    constructor(viewBinder: PaperlessBaseBinding, fragment: CaptchaFragment) {
        action = 1
        this.viewBinder = viewBinder
        this.fragment = fragment
    }

    constructor(fragment: AadhaarWebViewFragment, viewBinder: PaperlessBaseBinding) {
        action = 0
        this.fragment = fragment
        this.viewBinder = viewBinder
    }

    override fun onClick(v: android.view.View?) {
        when (action) {
            0 -> {
                val webViewFragment = fragment as AadhaarWebViewFragment
                // If activityRef yields null, the click does nothing.
                val nortarelActivity = (webViewFragment.activityRef.get() as NortarelActivity?)
                if (nortarelActivity != null) {
                    // prepareReload runs before both reload calls, a JavaScript reload and
                    // WebView.reload; only after them is the error state cleared and the error
                    // group hidden.
                    nortarelActivity.prepareReload()
                    viewBinder.webView.loadUrl("javascript:window.location.reload( true )")
                    viewBinder.webView.reload()
                    webViewFragment.setErrorState(false)
                    viewBinder.group.visibility = android.view.View.GONE
                }
            }

            else -> {
                val captchaFragment = fragment as CaptchaFragment
                // Ignore refresh while a captcha request is already showing progress
                if (viewBinder.progressLayout.visibility != android.view.View.VISIBLE) {
                    // The loader is shown and the controller marked loading before the next
                    // captcha arrives; while progress is visible, the check above ignores repeated
                    // taps.
                    captchaFragment.showLoader()
                    captchaFragment.sendEvent("refresh_captcha_clicked", null)
                    captchaFragment.showCaptchaImage("")
                    captchaFragment.controller?.setLoading(true)
                }
            }
        }
    }
}
