/*
 * Runs one of five actions picked by the type code, after casting first and second to the types
 * that branch expects. A mismatched pair throws ClassCastException in run(). Code 4 puts failed
 * events back into the shared EventRetryStore queue and tracks a retry count that persists across
 * tasks. Codes 6, 7 and 8 pass an error message to a status callback, apply a refreshed captcha to
 * a fragment, and set the window's soft input mode. Any other code sends an OTP into the web view.
 */
package app.background

import com.caltevex.android.receiver.SmsRetreivalReceiver
import com.caltevex.android.webview.WebViewActivity
import org.json.JSONObject
import app.bridge.WebViewJsBridge
import aadhaar.webview.AadhaarWebViewFragment
import eventretry.EventRetryStore
import kyc.aadhaar.StatusHandler

class ActionTask(
    val type: Int,
    val first: Any?,
    val second: Any?
) : Runnable {
    public override fun run() {
        when (type) {
            4 -> {
                val code = first as Int?
                val list = second as List<*>
                // Codes in skipCodes are ignored, and codes in neither set are ignored too, so
                // only codes in retryCodes and not in skipCodes go on to the retry logic.
                if (!EventRetryStore.skipCodes.contains(code)) {
                    if (EventRetryStore.retryCodes.contains(code)) {
                        // With a limit of 5, a count of 4 still requeues and becomes 5, and the
                        // next retryable failure clears the whole pending queue and resets the
                        // count instead of requeuing.
                        if (EventRetryStore.retryCount >= 5) {
                            EventRetryStore.pendingEvents().clear()
                            EventRetryStore.retryCount = 0
                        } else {
                            // Inserting at index 0 puts the failed batch ahead of any events
                            // queued since, so they are sent first on the next attempt.
                            EventRetryStore.pendingEvents().addAll(0, list as Collection<Nothing>)
                            EventRetryStore.retryCount++
                        }
                    }
                }
            }

            6 -> {
                val handler = first as StatusHandler
                val th = second as Throwable
                val callback = handler.callback
                // Concatenating with "" turns a null message into the text "null", so the callback
                // always gets a non-null string.
                callback.onStatusChanged("" + th.message)
            }

            7 -> {
                val captcha = first as String
                val fragment = second as AadhaarWebViewFragment
                // An empty captcha string is tracked as "fail". Tracking runs before the
                // attachment check, so the result is recorded even when the UI update is skipped.
                fragment.trackEvent(
                    "refresh_captcha_result",
                    if (captcha.length > 0) "success" else "fail"
                )
                // The UI is updated only while the fragment has both an activity and a view.
                if (fragment.activity != null && fragment.view != null) {
                    fragment.hideProgressOnUi()
                    fragment.setCaptchaBitmap(captcha)
                }
            }

            8 -> {
                val json: String = first as String
                val bridge = second as WebViewJsBridge
                // JSONObject throws JSONException on malformed JSON or a missing "inputMode", so
                // the mode is never set in that case.
                val inputMode = JSONObject(json).getInt("inputMode")
                (bridge.context as WebViewActivity).window.setSoftInputMode(inputMode)
            }

            else -> {
                val otp = first as String
                val activity = second as WebViewActivity
                // Building a JSONObject makes toString() escape the OTP, so an OTP of 123456 loads
                // javascript:fillOTP({"otp":"123456"}).
                val dataObj = JSONObject()
                dataObj.put("otp", otp)
                val binding = activity.binding
                binding?.webBrowser?.loadUrl("javascript:fillOTP($dataObj)")
                // The listener is cleared even when binding is null and nothing was loaded.
                SmsRetreivalReceiver.listener = null
            }
        }
    }
}
