/*
 * Reports a failed captcha or OTP submission according to errorType. The captcha case logs an
 * event, sets the controller to loading and hides the OTP view, and a second specific type shows
 * the Aadhaar error. Every other type is handled as a wrong OTP, which is tracked and then handled
 * according to the remaining attempts.
 */
package app.nortarel

import android.content.res.ColorStateList
import android.widget.Toast
import com.caltevex.android.R
import com.caltevex.android.nortarel.NortarelActivity
import localization.LocalizedStrings
import androidx.core.view.ViewCompat

/**
 * Handles a failed captcha or OTP submission: shows the matching error, and for a
 * wrong OTP either restarts the flow once no attempts remain or highlights the OTP field.
 */
class OtpErrorTask(
    val fragment: AadhaarWebViewFragment,
    val mActivity: NortarelActivity,
    val errorType: String,
    val attempts: Int
) : Runnable {

    override fun run() {
        // Returns without effect when the fragment is detached or has no view, since every step
        // below touches the UI.
        if (fragment.activity == null || fragment.view == null) return
        fragment.hideProgress()
        // The error color is resolved on every run but is only used to tint the OTP field in the
        // wrong-OTP branch.
        val errorStateColor = ColorStateList.valueOf(
            mActivity.getResources().getColor(R.color.error)
        )
        if (errorType == "captcha") {
            fragment.sendEvent("captcha_invalid", null)
            fragment.controller?.setLoading(true)
            fragment.showLoader()
            fragment.setOtpVisible(false)
        } else if (errorType == "") {
            fragment.sendEvent("", null)
            fragment.showAadhaarError()
        } else {
            fragment.trackDocumentEvent(fragment.documentTitle, "otp_invalid")
            fragment.sendEvent("otp_incorrect", null)
            // Zero attempts left shows the exceeded toast and restarts the Aadhaar flow, and the
            // return skips the invalid-OTP toast and tint.
            if (attempts == 0) {
                fragment.sendEvent("otp_attempt_exceeded", null)
                Toast.makeText(
                    mActivity,
                    LocalizedStrings.getInstance()
                        .resolve(mActivity.getApplicationContext(), "otp_fail_exceeded"),
                    Toast.LENGTH_SHORT
                ).show()
                fragment.sendEvent("", "OTP attempt exceeded")
                fragment.startAadhaarFlow(true)
                return
            }
            Toast.makeText(
                mActivity,
                LocalizedStrings.getInstance()
                    .resolve(mActivity.getApplicationContext(), "invalid_otp"),
                Toast.LENGTH_SHORT
            ).show()
            // The binding may be null, and in that case the OTP field keeps its current tint.
            var layoutPaperlessBaseBinding = fragment.binding
            if (layoutPaperlessBaseBinding != null) {
                ViewCompat.setBackgroundTintList(
                    layoutPaperlessBaseBinding.overlayBottom.otpInput, errorStateColor
                )
            }
        }
    }
}
