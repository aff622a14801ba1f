package com.caltevex.android.receiver

import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SmsRetreivalReceiverTest {
    private var received: String? = null

    private fun deliver(statusCode: Int, message: String) {
        // The bridge sets the page's pattern under its own name before the SMS arrives.
        SmsRetreivalReceiver.otpRegex = "\\d{6}"
        SmsRetreivalReceiver.listener = callbacks.StringCallback { received = it }
        val intent = Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(statusCode))
            .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message)
        SmsRetreivalReceiver().onReceive(RuntimeEnvironment.getApplication(), intent)
    }

    @After
    fun clear() {
        SmsRetreivalReceiver.listener = null
    }

    @Test
    fun listenerGetsTheLastMatchOfThePagePattern() {
        deliver(CommonStatusCodes.SUCCESS, "Code 123456 for ref 654321")
        assertEquals("654321", received)
    }

    @Test
    fun noMatchGivesAnEmptyCode() {
        deliver(CommonStatusCodes.SUCCESS, "no code here")
        assertEquals("", received)
    }

    @Test
    fun timeoutLeavesTheListenerUncalled() {
        deliver(CommonStatusCodes.TIMEOUT, "Code 123456")
        assertNull(received)
    }
}
