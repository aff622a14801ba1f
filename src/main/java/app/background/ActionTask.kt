package app.background

import android.content.Context
import com.caltevex.android.receiver.SmsRetreivalReceiver
import com.caltevex.android.webview.WebViewActivity
import future.FutureSupport
import futures.FutureUtils
import executors.ExecutorProvider
import org.json.JSONObject
import tasks2.OutputConfig
import app.bridge.WebViewJsBridge
import app.captcha.CaptchaFragment
import capture.CaptureListener
import capture.CaptureQueue
import eventretry.EventRetryStore
import kyc.aadhaar.StatusHandler
import perf.PerfPrefsCache
import workcontrol.WorkController
import worktoken.RunToken

/**
 * The type code comes first here. Each branch casts first and second to the types it expects.
 */
class ActionTask(
    val type: Int,
    val first: Any?,
    val second: Any?
) : Runnable {
    public override fun run() {
        when (type) {
            0 -> {
                val activity = first as ConsentActivity
                val holder = second as FutureSupport.FutureHolder
                // nextVersion() is called when the task runs, not when it is queued.
                FutureUtils.propagate(
                    true,
                    FutureSupport.toFuture(ResultCallback(activity, activity.nextVersion())),
                    holder,
                    ExecutorProvider.direct()
                )
            }

            1 -> {
                val listener = first as OutputConfig.ResultListener
                val result = second as OutputConfig.Result
                listener.onResult(result)
            }

            2 -> {
                val queue = first as CaptureQueue
                val listener = second as CaptureListener
                queue.listeners.remove(listener)
            }

            3 -> {
                val controller = first as WorkController
                val token = second as RunToken
                controller.launcher.stop(token, 3)
            }

            4 -> {
                val code = first as Int?
                val list = second as List<*>
                // A code in skipCodes is ignored even if it is also a retry code. A retry code
                // re-queues the batch while retryCount is 0 to 4. The sixth retry code, with the
                // count at 5, clears all pending events and resets the count.
                if (!EventRetryStore.skipCodes.contains(code)) {
                    if (EventRetryStore.retryCodes.contains(code)) {
                        if (EventRetryStore.retryCount >= 5) {
                            EventRetryStore.pendingEvents().clear()
                            EventRetryStore.retryCount = 0
                        } else {
                            // Index 0 puts the failed events ahead of newer ones.
                            EventRetryStore.pendingEvents().addAll(0, list as Collection<Nothing>)
                            EventRetryStore.retryCount++
                        }
                    }
                }
            }

            5 -> {
                val cache = first as PerfPrefsCache
                val context = second as Context?
                if (cache.sharedPreferences == null && context != null) {
                    cache.sharedPreferences = context.getSharedPreferences("FirebasePerfSharedPrefs", 0)
                }
            }

            6 -> {
                val handler = first as StatusHandler
                val th = second as Throwable
                val callback = handler.callback
                // Concatenation turns a null message into the text "null".
                callback.onStatusChanged("" + th.message)
            }

            7 -> {
                val captcha = first as String
                val fragment = second as CaptchaFragment
                // An empty captcha is tracked as "fail", but it is still passed to
                // setCaptchaBitmap while the fragment is attached.
                fragment.trackEvent(
                    "refresh_captcha_result",
                    if (captcha.length > 0) "success" else "fail"
                )
                if (fragment.activity != null && fragment.view != null) {
                    fragment.hideProgressOnUi()
                    fragment.setCaptchaBitmap(captcha)
                }
            }

            8 -> {
                val json: String = first as String
                val bridge = second as WebViewJsBridge
                // getInt throws JSONException when "inputMode" is missing or not numeric.
                val inputMode = JSONObject(json).getInt("inputMode")
                (bridge.context as WebViewActivity).window.setSoftInputMode(inputMode)
            }

            else -> {
                val otp = first as String
                val activity = second as WebViewActivity
                // The OTP is put inside a JSONObject, so its toString() supplies the quoting for
                // the script argument.
                val dataObj = JSONObject()
                dataObj.put("otp", otp)
                val binding = activity.binding
                binding?.webBrowser?.loadUrl("javascript:fillOTP($dataObj)")
                // The listener is cleared after one OTP has been sent to the page.
                SmsRetreivalReceiver.listener = null
            }
        }
    }
}
