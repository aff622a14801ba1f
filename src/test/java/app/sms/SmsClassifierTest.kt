package app.sms

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SmsClassifierTest {
    private val amount = "(?:Rs|INR)\\.?\\s*(\\d+(?:[.,]\\d+)*)"

    @Test
    fun strictModeKeepsBankMessagesAndDropsOtps() {
        SmsClassifier.configure(listOf("otp is"), listOf("debited"), amount, 2)

        assertTrue(SmsClassifier.isTransactionMessage("VK-HDFCBK", "Rs. 1,250.00 debited from a/c", ""))
        assertFalse(SmsClassifier.isTransactionMessage("VK-HDFCBK", "Your otp is 1234 for Rs. 10 debited", ""))
        assertFalse(SmsClassifier.isTransactionMessage("HDFC1", "Rs. 1,250.00 debited from a/c", ""))
    }

    @Test
    fun senderOnlyModeChecksTheSenderAndThePersonalPattern() {
        SmsClassifier.configure(null, null, amount, 0)

        assertTrue(SmsClassifier.isTransactionMessage("AX-HDFC", "anything", ""))
        assertFalse(SmsClassifier.isTransactionMessage("+919876543210", "anything", "^\\+?\\d+$"))
    }
}
