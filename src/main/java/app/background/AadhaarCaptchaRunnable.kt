/*
 * Sets up the Aadhaar number and captcha overlay on an AadhaarWebViewFragment. It reports whether
 * a captcha image arrived and stops if the fragment has lost its activity or view. It then sets
 * the terms text, blocks selection menus on three inputs and builds an error color. After that it
 * shows the overlay and captcha, caps input lengths and attaches the watchers and click listeners
 * that drive submission. Failures are logged through loge instead of being thrown.
 */
package app.background

import android.content.res.ColorStateList
import android.text.InputFilter
import android.view.View
import app.device.loge
import com.caltevex.android.R
import com.caltevex.android.nortarel.NortarelActivity
import aadhaar.webview.ReloadOrRefreshClickListener
import analytics.InputSource
import app.databinding.PaperlessBaseBinding
import app.device.hideSelectionMenuItems
import app.nortarel.AadhaarWebViewFragment
import app.nortarel.AadhaarWebViewFragment.AadhaarNumberWatcher
import app.nortarel.AadhaarWebViewFragment.AadhaarNumberWatcher2
import app.nortarel.ConsentSubmitListener
import app.nortarel.OtpSubmitClickListener
import app.nortarel.ToggleListener

/**
 * The public constructor fixes kind at 1 with matching argument types, so the casts in run
 * agree with kind.
 */
class AadhaarCaptchaRunnable private constructor(
    val kind: Int,
    val captchaImage: String,
    val owner: Any,
    val config: Any,
    val extra: Any
) : Runnable {

    constructor(captchaImage: String, owner: AadhaarWebViewFragment, config: PaperlessBaseBinding, extra: NortarelActivity) : this(1, captchaImage, owner, config, extra)

    override fun run() {
        // Only an else branch exists, so every kind runs this setup. The three casts sit outside
        // the try blocks, so a wrong argument type throws out of run.
        when (kind) {
            else -> { val host = owner as AadhaarWebViewFragment
                val binding = config as PaperlessBaseBinding
                val currentActivity = extra as NortarelActivity
                try {
                    // An empty captchaImage counts as a failure. The event is sent before the
                    // detach check, so it is reported even when setup stops.
                    host.sendEvent("overlay_displayed", if (captchaImage.isNotEmpty()) "captcha_success" else "captcha_fail")
                    // This check also guards the host.activity!! read below.
                    if (host.activity == null || host.view == null) return
                    // Any shareMode other than the three listed leaves the view's visibility
                    // unchanged.
                    when (host.shareMode) {
                        InputSource.USER_INPUT -> binding.overlayOtp.termsText4.visibility = View.GONE
                        InputSource.PREFILL -> binding.overlayOtp.termsText4.visibility = View.GONE
                        InputSource.DEFAULT -> binding.overlayOtp.termsText4.visibility = View.VISIBLE
                        else -> Unit
                    }

                    val aadhaar = binding.overlayOtp
                    val otp = binding.overlayBottom
                    // m is assigned only inside the try, and the catch returns, so m is always set
                    // when later code reads it.
                    val m: Pair<ColorStateList, View>
                    try {
                        aadhaar.aadhaarInput.hideSelectionMenuItems()
                        otp.otpInput.hideSelectionMenuItems()
                        otp.shareCodeInput.hideSelectionMenuItems()
                        val errorColorStateList = ColorStateList.valueOf(host.activity!!.resources.getColor(R.color.error))
                        m = Pair(errorColorStateList, aadhaar.root)
                    } catch (e: Exception) {
                        // Returning here happens before the overlay is made visible and before any
                        // listener is attached.
                        loge(e); return
                    }
                    val inputConsent = aadhaar.securityCodeInput
                    val inputAadhaar = aadhaar.aadhaarInput
                    try {
                        val errorColorStateList = m.first
                        val contentView = m.second
                        contentView.visibility = View.VISIBLE
                        host.showCaptchaImage(captchaImage)
                        aadhaar.captchaRefreshImage.setOnClickListener(ReloadOrRefreshClickListener(binding, host))
                        val retryLimit = currentActivity.retryLimit
                        inputAadhaar.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(host.aadhaarLength))
                        inputConsent.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(retryLimit))
                        host.updateButtonState("aadhaar")
                        // addTextChangedListener adds a watcher rather than replacing one, so each
                        // run of this task attaches one more watcher per field.
                        inputAadhaar.addTextChangedListener(AadhaarNumberWatcher(host))
                        inputConsent.addTextChangedListener(AadhaarNumberWatcher2(host))
                        aadhaar.agreeCheckBox.setOnCheckedChangeListener(ToggleListener(binding, host))
                        aadhaar.submitButton.setOnClickListener(ConsentSubmitListener(binding, host, currentActivity))
                        otp.submitButton.setOnClickListener(OtpSubmitClickListener(binding, host, errorColorStateList))
                    } catch (e: Exception) {
                        loge(e)
                    }
                } catch (e: Exception) {
                    loge(e)
                }
            }
        }
    }
}
