package app.background

import android.content.res.ColorStateList
import android.text.InputFilter
import android.view.View
import androidx.appcompat.widget.d2_2
import androidx.camera.core.impl.c2_2
import androidx.camera.core.impl.e2_2
import androidx.camera.core.impl.t1_2
import com.caltevex.android.R
import com.caltevex.android.nortarel.NortarelActivity
import aadhaar.webview.ReloadOrRefreshClickListener
import analytics.InputSource
import app.databinding.PaperlessBaseBinding
import app.device.TextSelectionMenus
import app.nortarel.AadhaarWebViewFragment
import app.nortarel.AadhaarWebViewFragment.AadhaarNumberWatcher
import app.nortarel.AadhaarWebViewFragment.LimitedInputWatcher
import app.nortarel.ConsentSubmitListener
import app.nortarel.OtpSubmitClickListener
import app.nortarel.ToggleListener

/**
 * The public constructors fix kind at 0 or 1 with matching argument types, so the casts in run
 * agree with kind.
 */
class AadhaarCaptchaRunnable private constructor(
    val kind: Int,
    val captchaImage: String,
    val owner: Any,
    val config: Any,
    val extra: Any
) : Runnable {

    constructor(controller: SessionController, captchaImage: String, config: t1_2, extra: e2_2) : this(0, captchaImage, controller, config, extra)
    constructor(captchaImage: String, owner: AadhaarWebViewFragment, config: PaperlessBaseBinding, extra: NortarelActivity) : this(1, captchaImage, owner, config, extra)

    override fun run() {
        when (kind) {
            0 -> { val host = owner as SessionController
                val sessionConfig = config as t1_2; val useCaseConfig = extra as e2_2
                // In kind 0, captchaImage carries the use case label and also serves as the map
                // key.
                host.debugLog("Use case $captchaImage ACTIVE", null)
                val attachState = host.attachState
                val map = attachState.b
                var entry = map[captchaImage] as c2_2.a_2?
                if (entry == null) {
                    entry = c2_2.a_2(sessionConfig, useCaseConfig)
                    map[captchaImage] = entry
                }
                entry.d = true
                attachState.f(captchaImage, sessionConfig, useCaseConfig)
                host.updateCaptureConfig()
            }
            else -> { val host = owner as AadhaarWebViewFragment
                val binding = config as PaperlessBaseBinding
                val currentActivity = extra as NortarelActivity
                try {
                    // An empty captchaImage is logged as captcha_fail, but the rest of the setup
                    // still runs.
                    host.logEvent("overlay_displayed", if (captchaImage.isNotEmpty()) "captcha_success" else "captcha_fail")
                    // Setup stops if the fragment has no activity or view, because later steps use
                    // host.activity!! and the bound views.
                    if (host.activity == null || host.view == null) return
                    // Any inputSource other than the three listed leaves the view's visibility
                    // unchanged.
                    when (host.inputSource) {
                        InputSource.USER_INPUT -> binding.aadhaarLayout.defaultOnlyView.visibility = View.GONE
                        InputSource.PREFILL -> binding.aadhaarLayout.defaultOnlyView.visibility = View.GONE
                        InputSource.DEFAULT -> binding.aadhaarLayout.defaultOnlyView.visibility = View.VISIBLE
                        else -> Unit
                    }

                    val aadhaar = binding.aadhaarLayout
                    val otp = binding.otpLayout
                    val m: Pair<ColorStateList, View>
                    // If hiding the menus or resolving the error color fails, setup stops before
                    // any listener is attached.
                    try {
                        TextSelectionMenus.hideSelectionMenuItems(aadhaar.aadharNumber)
                        TextSelectionMenus.hideSelectionMenuItems(otp.otpNumber)
                        TextSelectionMenus.hideSelectionMenuItems(otp.shareCode)
                        val errorColorStateList = ColorStateList.valueOf(host.activity!!.resources.getColor(R.color.error))
                        m = Pair(errorColorStateList, aadhaar.contentView)
                    } catch (e: Exception) {
                        d2_2.e(e, "e", e); return
                    }
                    val inputConsent = aadhaar.secondaryInput
                    val inputAadhaar = aadhaar.aadharNumber
                    try {
                        val errorColorStateList = m.first
                        val contentView = m.second
                        contentView.visibility = View.VISIBLE
                        host.showCaptcha(captchaImage)
                        aadhaar.refreshButton.setOnClickListener(ReloadOrRefreshClickListener(binding, host))
                        val retryLimit = currentActivity.retryLimit
                        inputAadhaar.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(host.aadhaarLength))
                        // The consent input length is capped at the activity's retryLimit.
                        inputConsent.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(retryLimit))
                        host.markStage("aadhaar")
                        inputAadhaar.addTextChangedListener(AadhaarNumberWatcher(host))
                        inputConsent.addTextChangedListener(LimitedInputWatcher(host))
                        aadhaar.consentToggle.setOnCheckedChangeListener(ToggleListener(binding, host))
                        aadhaar.submitButton.setOnClickListener(ConsentSubmitListener(binding, host, currentActivity))
                        // The OTP listener receives the error color resolved above.
                        otp.verifyButton.setOnClickListener(OtpSubmitClickListener(binding, host, errorColorStateList))
                    } catch (e: Exception) {
                        d2_2.e(e, "e", e)
                    }
                } catch (e: Exception) {
                    // The outer catch covers the logging and the visibility switch. Every failure
                    // is logged and none is rethrown.
                    d2_2.e(e, "e", e)
                }
            }
        }
    }
}
