/*
 * Receives JSON messages as strings and turns each one into a single call on a Listener, chosen by
 * the message's "method" value. The fragment passed in is the only listener, and the activity is
 * kept alongside it as a weak reference. Extra fields such as errMsg, field, remainingCount or
 * imageBase64 are read per method, with defaults where the code gives them.
 */
package app.nortarel

import android.app.Activity
import app.kyc.models.GetCaptchaRequest
import com.google.gson.GsonBuilder
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * The presenter is stored as a Listener, so AadhaarWebViewFragment must implement it. The activity
 * is held weakly, so this reference does not keep it alive.
 */
class WebMessageBridge(activity: Activity, val enabled: Boolean, listener: AadhaarWebViewFragment) {
    val listener: Listener = listener
    val activityRef: WeakReference<Activity> = WeakReference(activity)

    /**
     * dispatchMessage calls ten of these methods; onClose and onMessage are never reached from it.
     */
    interface Listener {
        fun onImagePosted(imageBase64: String)
        fun onClose()
        fun onMessage(message: String)
        fun onImageUpdated(imageBase64: String)
        fun onAadhaarOtherError(errMsg: String)
        fun onMobileNotLinked()
        fun onAadhaarSuspended()
        fun onAadhaarCanceled()
        fun onSubmitAadhaarError(errMsg: String)
        fun onPassError(retryCount: Int, field: String, errMsg: String)
        fun onOtpError(errMsg: String)
        fun onSwitchView(field: String)
    }

    // Routes a JSON message to the listener by its "method" field; malformed messages are ignored
    fun dispatchMessage(payload: String) {
        try {
            val json = JSONObject(payload)
            // getString throws when "method" is missing, so such a message ends in the catch below
            // and no listener method runs. A method value that matches no branch is ignored.
            val type = json.getString("method") ?: return
            // The branch is picked by the string's hash and then confirmed by an equality check,
            // so a different string that happens to share a hash does nothing.
            when (type.hashCode()) {
                -1073793910 -> {
                    if (type == "aadhaar_canceled") {
                        listener.onAadhaarCanceled()
                    }
                }
                -1066083318 -> {
                    if (type == "aadhaar_suspended") {
                        listener.onAadhaarSuspended()
                    }
                }
                -859955006 -> {
                    if (type == "mobile_not_linked") {
                        listener.onMobileNotLinked()
                    }
                }
                -839855746 -> {
                    if (type == "submit_aadhaar_other_err") {
                        val err = json.optString("errMsg", "")
                        listener.onAadhaarOtherError(err)
                    }
                }
                -694871140 -> {
                    if (type == "img_post") {
                        val gson = GsonBuilder().create()
                        // The whole payload is parsed into GetCaptchaRequest only to read
                        // imageBase64. If that field is absent, the listener gets an empty string
                        // rather than null.
                        val parsed = gson.fromJson(payload, GetCaptchaRequest::class.java) as? GetCaptchaRequest
                        listener.onImagePosted(parsed?.imageBase64 ?: "")
                    }
                }
                -295603379 -> {
                    if (type == "update_img") {
                        val gson = GsonBuilder().create()
                        val parsed = gson.fromJson(payload, GetCaptchaRequest::class.java) as? GetCaptchaRequest
                        listener.onImageUpdated(parsed?.imageBase64 ?: "")
                    }
                }
                697835821 -> {
                    if (type == "submit_aadhaar_err") {
                        val err = json.optString("errMsg", "")
                        listener.onSubmitAadhaarError(err)
                    }
                }
                1216261175 -> {
                    if (type == "pass_err") {
                        // field is required, and a missing one aborts the message through the
                        // catch. remainingCount defaults to 2 and errMsg to an empty string, so
                        // {"method":"pass_err","field":"x"} calls onPassError(2, "x", "").
                        val field = json.getString("field")
                        val retries = json.optInt("remainingCount", 2)
                        val err = json.optString("errMsg", "")
                        listener.onPassError(retries, field, err)
                    }
                }
                2041784618 -> {
                    if (type == "submit_otp_err") {
                        val err = json.optString("errMsg", "")
                        listener.onOtpError(err)
                    }
                }
                2129435856 -> {
                    if (type == "switch_view") {
                        val field = json.getString("field")
                        listener.onSwitchView(field)
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions thrown by listener methods are swallowed here too, so a throwing listener
            // ends dispatch silently.
            return
        }
    }
}
