/*
 * Handles SMS Retriever broadcasts. On success it takes the last match of otpPattern in the
 * message and passes it to the shared listener. It then logs an analytics event with the status
 * code for each retrieval broadcast. otpPattern and listener live in the companion, so they must
 * be set before a message arrives; with no listener, no matching is done. Broadcasts with other
 * actions are ignored.
 */
package com.caltevex.android.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import app.config.AnalyticsTracker
import callbacks.StringCallback
import java.util.regex.Matcher
import java.util.regex.Pattern

class SmsRetreivalReceiver : BroadcastReceiver() {

    companion object {
        var otpPattern = ""

        /**
         * Delegated alias: reading or writing otpRegex reads or writes otpPattern.
         */
        var otpRegex: String by this::otpPattern

        var listener: StringCallback? = null
    }

    @Suppress("DEPRECATION")
    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
            val extras: Bundle? = intent.extras
            // A missing status gives null, which matches neither branch but is still logged with
            // an empty reason.
            val status = extras?.get(SmsRetriever.EXTRA_STATUS) as Status?
            when (status?.statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    val message: String? = extras?.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String?
                    if ((message != null) && (listener != null)) {
                        val pattern: Pattern = Pattern.compile(otpPattern)
                        val matcher: Matcher = pattern.matcher(message)
                        var otpCode = ""
                        // Each find moves forward, so only the last match is kept. For example,
                        // \d{6} on "code 123456 ref 654321" gives 654321. With no match, an empty
                        // string is passed.
                        while (matcher.find()) {
                            otpCode = matcher.group(0)
                        }
                        listener?.onResult(otpCode)
                    }
                }

                CommonStatusCodes.TIMEOUT -> {
                    // Timeout case
                }
            }
            try {
                // The status code is sent as text, or empty when absent. Logging errors are
                // swallowed so the receiver does not crash.
                AnalyticsTracker.logEvent("otp_autofill", "sms_retrieval", "", ownerName = "broadcast_receiver", reason = status?.statusCode?.toString() ?: "")
            } catch (e: Throwable) {
            }
        }
    }
}
