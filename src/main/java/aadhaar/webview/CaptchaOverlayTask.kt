/*
 * Sets up the native overlay once the page supplies a captcha image. It records whether an image
 * arrived, blocks touches on the underlying web view, shows or hides terms text by share mode,
 * loads the captcha and wires the four listeners. Those listeners share this binding and fragment.
 * The captcha length and the three callback names given here are what later clicks use to talk
 * back to the page.
 */
package aadhaar.webview

import analytics.InputSource
import android.content.res.ColorStateList
import android.view.View
import app.device.loge
import app.databinding.PaperlessBaseBinding
import app.device.hideSelectionMenuItems
import com.caltevex.android.R

/**
 * Runnable that shows the native captcha, Aadhaar and OTP overlay over the web view. Any exception
 * inside run is caught and recorded (loge) instead of being thrown.
 */
class CaptchaOverlayTask(
    private val captchaImage: String,
    private val fragment: AadhaarWebViewFragment,
    private val binding: PaperlessBaseBinding,
    private val captchaCallback: String,
    private val captchaLength: Int,
    private val aadhaarCallback: String,
    private val otpCallback: String
) : Runnable {

    override fun run() {
        try {
            // An empty image string is recorded as a failed captcha, but the overlay is still set
            // up.
            val status = if (captchaImage.isNotEmpty()) "captcha_success" else "captcha_fail"
            fragment.trackEvent("overlay_displayed", status)

            // Returns right after the analytics event when the fragment is detached or has no
            // view, so no binding is touched then.
            if (fragment.activity == null || fragment.view == null) return

            binding.webView.setOnTouchListener(TouchBlocker())

            val otpBinding = binding.overlayBottom
            val aadhaarBinding = binding.overlayOtp

            // Configure UI based on Share Mode
            when (fragment.shareMode) {
                // Only DEFAULT shows termsText4. The other two modes hide it.
                InputSource.USER_INPUT -> {
                    aadhaarBinding.termsText4.visibility = View.GONE
                }
                InputSource.PREFILL -> {
                    aadhaarBinding.termsText4.visibility = View.GONE
                }
                InputSource.DEFAULT -> {
                    aadhaarBinding.termsText4.visibility = View.VISIBLE
                }
            }

            // Disable selection menus
            aadhaarBinding.aadhaarInput.hideSelectionMenuItems()
            otpBinding.otpInput.hideSelectionMenuItems()
            otpBinding.shareCodeInput.hideSelectionMenuItems()

            // Built once here and given to the OTP listener, which uses it to tint the OTP or
            // share code field on bad input.
            val errorColor = ColorStateList.valueOf(
                fragment.activity!!.resources.getColor(R.color.error)
            )

            // Show overlay components
            aadhaarBinding.aadhaarTitle.visibility = View.VISIBLE

            // Load Captcha
            fragment.setCaptchaBitmap(captchaImage)

            // Set up Listeners
            aadhaarBinding.captchaRefreshImage.setOnClickListener(
                CaptchaRefreshListener(binding, fragment, captchaCallback)
            )
            // Checking the box enables the Aadhaar submit button and unchecking disables it.
            aadhaarBinding.agreeCheckBox.setOnCheckedChangeListener(
                TermsCheckListener(binding)
            )
            aadhaarBinding.submitButton.setOnClickListener(
                AadhaarSubmitListener(binding, fragment, captchaLength, aadhaarCallback)
            )
            otpBinding.submitButton.setOnClickListener(
                OtpSubmitListener(binding, fragment, otpCallback, errorColor)
            )

        } catch (e: Exception) {
            loge(e)
        }
    }
}
