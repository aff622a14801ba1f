/*
 * Handles the submit tap on the OTP overlay. It checks the typed OTP and, depending on the
 * fragment's shareMode, either a typed share code or a generated one. It then sends both to the
 * controller's showDocumentInfo, along with the transactionId, codeVerifier and fwdp from the
 * earlier captcha and Aadhaar responses. When a request goes out, it also stores the share code as
 * the fragment's password, logs an otp_submit event and shows a loader. On bad input it shows a
 * localized toast (only when an activity is present) and tints the offending field with the
 * supplied colors.
 */
package app.nortarel

import analytics.InputSource
import android.content.res.ColorStateList
import android.view.View
import android.widget.Toast
import app.databinding.PaperlessBaseBinding
import com.google.gson.JsonObject
import localization.LocalizedStrings
import androidx.core.view.ViewCompat
import java.security.SecureRandom

class OtpSubmitClickListener(
    val viewBinder: PaperlessBaseBinding,
    val presenter: AadhaarWebViewFragment,
    val colorStateList: ColorStateList
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val details = JsonObject()
        val otpValue = viewBinder.overlayBottom.otpInput.text.toString()
        val shareCodeValue = viewBinder.overlayBottom.shareCodeInput.text.toString()
        // isNotBlank rejects empty and whitespace-only input, so an OTP of only spaces takes the
        // error branch at the bottom and nothing is sent.
        if (otpValue.isNotBlank()) {
            details.addProperty("otp", otpValue)
            when (presenter.shareMode) {
                InputSource.USER_INPUT, InputSource.PREFILL -> {
                    // Typed and prefilled share codes must be non-blank and exactly
                    // presenter.otpLength characters long; for example, with otpLength 4, "123"
                    // fails here and shows share_code_error.
                    if (shareCodeValue.isNotBlank() && shareCodeValue.length == presenter.otpLength) {
                        // If controller is null, showDocumentInfo is skipped, but the password is
                        // still set and the event and loader below still run.
                        presenter.password = shareCodeValue
                        details.addProperty("shareCode", shareCodeValue)
                        details.addProperty("transactionId", presenter.controller?.getDocumentStatus()?.transactionId)
                        details.addProperty("codeVerifier", presenter.controller?.getAadhaarStatus()?.codeVerifier)
                        details.addProperty("fwdp", presenter.controller?.getDocumentStatus()?.fwdp)
                        presenter.controller?.showDocumentInfo(details)
                        presenter.sendEvent("otp_submit", null)
                        presenter.showLoader()
                    } else {
                        presenter.getActivity()?.let { activity ->
                            Toast.makeText(
                                activity,
                                LocalizedStrings.get().getString(activity.applicationContext, "share_code_error"),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        ViewCompat.setBackgroundTintList(viewBinder.overlayBottom.shareCodeInput, colorStateList)
                    }
                }
                else -> {
                    // Other input modes submit a generated share code
                    val generatedShareCode = SecureRandom().nextInt(10000).toString().padStart(4, '0')
                    // nextInt(10000) gives 0 to 9999, and padStart makes it four digits, so 42
                    // becomes "0042". It is stored as password exactly as a typed code would be.
                    presenter.password = generatedShareCode
                    details.addProperty("shareCode", generatedShareCode)
                    details.addProperty("transactionId", presenter.controller?.getDocumentStatus()?.transactionId)
                    details.addProperty("codeVerifier", presenter.controller?.getAadhaarStatus()?.codeVerifier)
                    details.addProperty("fwdp", presenter.controller?.getDocumentStatus()?.fwdp)
                    presenter.controller?.showDocumentInfo(details)
                    presenter.sendEvent("otp_submit", null)
                    presenter.showLoader()
                }
            }
        } else {
            presenter.getActivity()?.let { activity ->
                Toast.makeText(
                    activity,
                    LocalizedStrings.get().getString(activity.applicationContext, "otp_blank"),
                    Toast.LENGTH_SHORT
                ).show()
            }
            // Only the OTP field is tinted here; the share code field keeps its current tint.
            ViewCompat.setBackgroundTintList(viewBinder.overlayBottom.otpInput, colorStateList)
        }
    }
}
