/*
 * Runs after the web page reports a failed step, hiding progress and reacting by error type.
 * "captcha" and "aadhaar" reopen input for those fields, and any other type is treated as a wrong
 * OTP. With attempts left, the OTP field is tinted and a toast shown. At zero, the fields are
 * cleared and the Aadhaar page is reloaded.
 */
package aadhaar.webview

import android.content.res.ColorStateList
import android.widget.Toast
import com.caltevex.android.R
import com.caltevex.android.nortarel.NortarelActivity
import localization.LocalizedStrings
import androidx.core.view.ViewCompat

class ErrorHandlerTask(
    private val fragment: AadhaarWebViewFragment,
    private val activity: NortarelActivity,
    private val errorType: String,
    private val attemptsLeft: Int
) : Runnable {

    override fun run() {
        // A detached fragment or missing view means no UI work at all, not even hiding progress.
        if (fragment.activity == null || fragment.view == null) return

        fragment.hideProgressOnUi()

        // Error highlight colour
        val errorColor = ColorStateList.valueOf(activity.resources.getColor(R.color.error))

        when (errorType) {
            "captcha" -> {
                fragment.trackEvent("captcha_invalid", null)
                fragment.toggleLoadingState(false)
            }

            "aadhaar" -> {
                fragment.trackEvent("aadhaar_invalid", null)
                fragment.showAadhaarError()
            }

            else -> {
                val title = fragment.documentTitle
                fragment.trackDocumentEvent(title, "otp_invalid")
                fragment.trackEvent("otp_incorrect", null)

                // Only exactly zero counts as exhausted; a negative attemptsLeft takes the retry
                // branch.
                if (attemptsLeft == 0) {
                    // Max Attempts Exceeded
                    fragment.trackEvent("otp_attempt_exceeded", null)

                    val msg = LocalizedStrings.localizedStrings().resolve(activity.applicationContext, "otp_fail_exceeded")
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()

                    fragment.hideKeyboardAndClearFields()
                    fragment.trackEvent("okyc_fail", "OTP attempt exceeded")

                    // Runs last, after the fields are cleared and the failure event is recorded.
                    fragment.loadAadhaarPage(true)
                } else {
                    val msg = LocalizedStrings.localizedStrings().resolve(activity.applicationContext, "invalid_otp")
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()

                    fragment.binding?.let {
                        ViewCompat.setBackgroundTintList(it.overlayBottom.otpInput, errorColor)
                    }
                }
            }
        }
    }
}
