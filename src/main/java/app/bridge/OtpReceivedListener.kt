/*
 * Passes a retrieved OTP to an ActionTask on the UI thread and logs an OTP-received analytics
 * event.
 */
package app.bridge

import app.background.ActionTask
import app.config.AnalyticsTracker
import callbacks.StringCallback
import com.caltevex.android.webview.WebViewActivity

class OtpReceivedListener(private val activity: WebViewActivity) : StringCallback {

    override fun onResult(otp: String) {
        // 1. Run on the main thread
        activity.runOnUiThread(ActionTask(9, otp, activity))

        // 2. Log Analytics
        try {
            // runOnUiThread may only queue the task, so this log can run before the OTP is
            // applied. Errors from logging are ignored.
            AnalyticsTracker.logEvent(
                "otp_autofill",
                "sms_retrieval",
                "success",
                type = "otp_received"
            )
        } catch (_: Throwable) {
        }
    }
}
