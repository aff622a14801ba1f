/*
 * Turns messages from the JavaScript of an Aadhaar WebView page into calls on an AadhaarCallback
 * listener. It also exposes entry points for saving an encoded file, download clicks and download
 * errors. overlayCommunicator parses a JSON object with a "method" name and a "payload" object and
 * dispatches on the name. Unknown names do nothing, and any parse error is swallowed. The entry
 * points that need the activity read it through a weak reference and return without effect once it
 * is gone.
 */
package kyc.aadhaar

import android.app.Activity
import android.os.Handler
import android.webkit.JavascriptInterface
import app.dispatch.ActionRunnable
import com.caltevex.android.nortarel.NortarelActivity
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * JavaScript bridge for the e-Aadhaar WebView.
 */
class AadhaarJsBridge(
    activity: NortarelActivity,
    val canDownload: Boolean,
    val canRetry: Boolean,
    val listener: AadhaarCallback,
) {
    /**
     * Weak, so the bridge does not keep the activity alive. Every entry point that needs it calls
     * get() and returns if it has been cleared.
     */
    val activityRef = WeakReference<Activity>(activity)

    /**
     * Callbacks dispatched from the bridge.
     */
    interface AadhaarCallback {
        fun onMobileNotLinked()
        fun onStatusChanged(status: String)
        // remainingCount is 2 when the payload has no "remainingCount".
        fun onPassError(remainingCount: Int, field: String, errMsg: String)
        fun onSubmitError(errMsg: String)
        fun onSubmitOtpError(errMsg: String)
        fun onSubmitOtherError(errMsg: String)
        // aadhaarNumCallback and otpCallback come from the top level of the message and callback
        // comes from the payload. Each is "" when absent.
        fun onImagePost(link: String, captchaLength: Int,
                        aadhaarNumCallback: String, otpCallback: String, callback: String)
        fun onUpdateImage(img: String)
        fun onRetry()
        fun onReset()
        fun onAadhaarSuspended()
        fun onAadhaarCanceled()
        fun onSwitchView(viewId: String)
    }

    @JavascriptInterface
    fun overlayCommunicator(value: String) {
        try {
            val json = JSONObject(value)
            // "method" and "payload" are both required, even for methods that never read the
            // payload, such as mobile_not_linked. If either is missing, getString or getJSONObject
            // throws, the catch below takes it, and no listener call is made.
            val method = json.getString("method")
            val payload = json.getJSONObject("payload")

            when (method) {
                "mobile_not_linked" -> listener.onMobileNotLinked()
                "pass_err" -> listener.onPassError(
                    payload.optInt("remainingCount", 2),
                    payload.getString("field"),
                    payload.optString("errMsg", "")
                )
                "submit_aadhaar_err" -> listener.onSubmitError(payload.optString("errMsg", ""))
                "submit_otp_err" -> listener.onSubmitOtpError(payload.optString("errMsg", ""))
                "submit_aadhaar_other_err" -> listener.onSubmitOtherError(payload.optString("errMsg", ""))
                "img_post" -> {
                    val aadhaarNumCallback = json.optString("callbackForAadhaarNum", "")
                    val otpCallback = json.optString("callbackForOTP", "")
                    val link = payload.getString("link")
                    // captchaLength arrives as a string. A non-numeric value such as "six" throws
                    // NumberFormatException, which the catch swallows, so onImagePost is skipped.
                    val captchaLength = payload.getString("captchaLength").toInt()
                    val imgCallback = payload.optString("callback", "")
                    listener.onImagePost(link, captchaLength, aadhaarNumCallback, otpCallback, imgCallback)
                }
                "update_img" -> listener.onUpdateImage(payload.getString("link"))
                "aadhaar_suspended" -> listener.onAadhaarSuspended()
                "aadhaar_canceled" -> listener.onAadhaarCanceled()
                "switch_view" -> listener.onSwitchView(payload.getString("field"))
            }
        } catch (th: Exception) {
            // Silent — overlayCommunicator errors are non-fatal
        }
    }

    @JavascriptInterface
    fun nortaRel(aadhaarEncode: String) {
        val activity = activityRef.get() ?: return
        // Posts an AadhaarFileSaveTask built from the activity, the encoded string as received and
        // this bridge.
        Handler().post(AadhaarFileSaveTask(activity, aadhaarEncode, this))
    }

    /**
     * Exposed to the page, but the arguments are discarded.
     */
    @JavascriptInterface
    fun paperlessLog(key: String, value: String) {
        // NOP.
    }

    @JavascriptInterface
    fun nortaRelLog(key: String, value: String) {
        // NOP.
    }

    @JavascriptInterface
    fun downloadBtnClicked() {
        val activity = activityRef.get() ?: return
        // Page calls arrive off the UI thread, so the ActionRunnable is queued onto the activity's
        // UI thread.
        activity.runOnUiThread(ActionRunnable(this, 6))
    }

    @JavascriptInterface
    fun downloadError() {
        // The error is ignored only when both canDownload and canRetry are true. Otherwise onReset
        // runs on the UI thread.
        if (canDownload && canRetry) return
        val activity = activityRef.get() ?: return
        activity.runOnUiThread { listener.onReset() }
    }
}
