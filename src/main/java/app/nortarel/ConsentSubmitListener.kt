/*
 * Handles the submit tap on the Aadhaar overlay by reading the Aadhaar number and captcha text and
 * checking each before anything is sent. When both pass, it builds a JSON payload from the
 * fragment's ids and the controller's captcha data, hands it to the controller and shows the
 * loader. It can then send a consent record through the fragment's session. The consent fields
 * come from the nested "configs" map through consentConfig, with fallback values when keys are
 * missing or have the wrong type.
 */
package app.nortarel

import android.view.View
import analytics.InputSource
import app.databinding.PaperlessBaseBinding
import com.google.gson.JsonObject
import com.caltevex.android.nortarel.NortarelActivity
import app.config.AnalyticsTracker
import app.bitrate.SessionPrefs
import kyc.aadhaar.AadhaarValidator
import localization.LocalizedStrings

/**
 * The "Submit" tap on the Aadhaar entry overlay. Validates the Aadhaar number and
 * captcha, hands them to the controller, and requests consent when the consent
 * config enables it.
 */
class ConsentSubmitListener(
    val binder: PaperlessBaseBinding,
    val fragment: AadhaarWebViewFragment,
    val mActivity: NortarelActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        val aadhaarNumber = binder.overlayOtp.aadhaarInput.text.toString()
        val captcha = binder.overlayOtp.securityCodeInput.text.toString()
        fragment.hideErrorViews()
        // The number must be non-blank, exactly fragment.aadhaarLength long and accepted by
        // AadhaarValidator; otherwise only the Aadhaar error is shown and nothing is sent.
        if (!aadhaarNumber.isBlank() && aadhaarNumber.length == fragment.aadhaarLength && AadhaarValidator.isValid(
                aadhaarNumber
            )
        ) {
            // A captcha whose length differs from mActivity.retryLimit is not submitted; the OTP
            // view is hidden instead.
            if (captcha.length == mActivity.retryLimit) {
                val jObj = JsonObject()
                jObj.addProperty("uid", aadhaarNumber)
                jObj.addProperty("uniqueId", "" + fragment.userId)
                jObj.addProperty("captcha", captcha)
                jObj.addProperty("", fragment.controller?.getAadhaarStatus()?.captchaTxnId)
                jObj.addProperty("cookieValue", fragment.controller?.getAadhaarStatus()?.cookieValue)
                fragment.controller?.showResponse(jObj)
                fragment.sendEvent("", null)
                fragment.showLoader()
                // Only InputSource.DEFAULT counts as search mode, which selects both the consent
                // config path and the consent text below.
                var isAadhaarFromSearch = fragment.shareMode == InputSource.DEFAULT

                // A missing or non-numeric isEnabled falls back to 1, and SessionPrefs then
                // decides whether that value turns consent on.
                val isEnabled = consentConfig(isAadhaarFromSearch, "isEnabled") as? Number ?: 1
                if (SessionPrefs.isEnabledForMode(isEnabled.toInt())) {
                    // The fallback consent id is 41 in search mode and 40 otherwise, so a
                    // non-search config with no consentId sends 40.
                    val consentId = (consentConfig(isAadhaarFromSearch, "consentId") as? Number
                        ?: (if (isAadhaarFromSearch) 41 else 40)).toInt()
                    val consentVersion =
                        (consentConfig(isAadhaarFromSearch, "consentVersion") as? Number ?: 1).toInt()
                    val consentType = consentConfig(isAadhaarFromSearch, "consentType") as? String ?: ""
                    val consentText = if (isAadhaarFromSearch) {
                        LocalizedStrings.getInstance()
                            .resolve(mActivity.getApplicationContext(), "")
                    } else {
                        LocalizedStrings.getInstance()
                            .resolve(mActivity.getApplicationContext(), "okyc_consent")
                    }
                    fragment.session.send(consentText, consentId, consentVersion, consentType)
                }
            } else {
                fragment.setOtpVisible(false)
            }
        } else {
            fragment.showAadhaarError()
        }
    }

    /** Walks the stored "configs" map along the consent path and reads [key] from the map found there. */
    private fun consentConfig(isAadhaarFromSearch: Boolean, key: String): Any? {
        val path = if (isAadhaarFromSearch) "" else "consentConfig/okyc"
        var node: Any? = AnalyticsTracker.getConfigMap("configs")
        // Each path segment goes one level deeper only while the current node is a Map; for
        // "consentConfig/okyc" this reads configs["consentConfig"]["okyc"][key].
        for (part in path.split('/')) {
            if (node is Map<*, *>) {
                node = node[part]
            }
        }
        // If the walk ends on a non-map or a null node, lookups use an empty map, so every key
        // returns null and the caller's fallback applies.
        val map = node as? Map<*, *>
        val source: Map<*, *> = map ?: emptyMap<Any?, Any?>()
        return source[key]
    }
}
