/*
 * Checks the Aadhaar number and captcha typed into the native overlay. When both pass, it sends
 * them as JSON to the web page through a named JavaScript callback, then clears overlay messages,
 * records an event and shows progress.
 */
package aadhaar.webview

import android.view.View
import app.databinding.PaperlessBaseBinding
import kyc.aadhaar.AadhaarValidator
import org.json.JSONObject

class AadhaarSubmitListener(
    private val binding: PaperlessBaseBinding,
    private val fragment: AadhaarWebViewFragment,
    private val captchaLength: Int,
    private val callbackName: String
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val aadhaarNumber = binding.overlayOtp.aadhaarInput.text.toString()
        val captchaCode = binding.overlayOtp.securityCodeInput.text.toString()

        // Non-blank, 12 characters long and accepted by the validator
        val isValidAadhaar = aadhaarNumber.isNotBlank() && aadhaarNumber.length == 12 &&
            AadhaarValidator.isValid(aadhaarNumber)

        if (!isValidAadhaar) {
            fragment.showAadhaarError()
            return
        }
        // The captcha must have exactly the length passed in at construction. On a mismatch the
        // loading state is switched off and nothing is sent.
        if (captchaCode.length != captchaLength) {
            fragment.toggleLoadingState(false)
            return
        }

        // Clear Errors
        fragment.binding?.overlayOtp?.apply {
            aadhaarTitle.visibility = View.GONE
            securityCodeError.visibility = View.GONE
            securityCodeRefresh.visibility = View.GONE
        }

        val payload = JSONObject().apply {
            put("aadharNum", aadhaarNumber)
            put("captcha", captchaCode)
        }

        fragment.sendJsCallback(callbackName, payload)
        fragment.trackEvent("aadhaar_submit", null)
        fragment.showProgressOnUi()
    }
}
