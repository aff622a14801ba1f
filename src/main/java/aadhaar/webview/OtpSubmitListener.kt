/*
 * Checks the OTP entered in the bottom overlay, attaches a four-character share code and passes
 * both to the web page through a named JavaScript callback. The share code is stored on the
 * fragment as its password before sending.
 */
package aadhaar.webview

import analytics.InputSource
import android.content.res.ColorStateList
import android.view.View
import android.widget.Toast
import app.databinding.PaperlessBaseBinding
import localization.LocalizedStrings
import org.json.JSONObject
import androidx.core.view.ViewCompat
import java.security.SecureRandom

class OtpSubmitListener(
    private val binding: PaperlessBaseBinding,
    private val fragment: AadhaarWebViewFragment,
    private val callbackName: String,
    private val errorTint: ColorStateList
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val payload = JSONObject()
        val otpMod = binding.overlayBottom
        val otp = otpMod.otpInput.text.toString()
        val userShareCode = otpMod.shareCodeInput.text.toString()

        // A blank OTP stops here with a toast, shown only if the fragment still has an activity,
        // and an error tint on the OTP field.
        if (otp.isBlank()) {
            fragment.activity?.let {
                val msg = LocalizedStrings.localizedStrings().resolve(it.applicationContext, "otp_blank")
                Toast.makeText(it, msg, Toast.LENGTH_SHORT).show()
            }

            otpMod.otpInput.let { ViewCompat.setBackgroundTintList(it, errorTint) }
            return
        }

        payload.put("otp", otp)

        // USER_INPUT and PREFILL take the share code from the user. It must be exactly four
        // characters of any kind, or nothing is sent.
        if (fragment.shareMode == InputSource.USER_INPUT || fragment.shareMode == InputSource.PREFILL) {
            if (userShareCode.isNotBlank() && userShareCode.length == 4) {
                fragment.password = userShareCode
                payload.put("sharecode", userShareCode)
            } else {
                fragment.activity?.let {
                    val msg = LocalizedStrings.localizedStrings().resolve(it.applicationContext, "share_code_error")
                    Toast.makeText(it, msg, Toast.LENGTH_SHORT).show()
                }

                otpMod.shareCodeInput.let { ViewCompat.setBackgroundTintList(it, errorTint) }
                return
            }
        } else {
            // Other modes use a generated share code
            val generatedShareCode = SecureRandom().nextInt(10000).toString().padStart(4, '0')
            fragment.password = generatedShareCode
            payload.put("sharecode", generatedShareCode)
        }

        fragment.sendJsCallback(callbackName, payload)
        fragment.trackEvent("otp_submit", null)
        fragment.showProgressOnUi()
    }
}
