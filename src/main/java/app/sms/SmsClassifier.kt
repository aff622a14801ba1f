/*
 * Decides whether an SMS is a transaction message. The sender is first filtered by length or a
 * caller-supplied regex, then mode picks checks on sender edge characters, an amount pattern and
 * keyword lists. configure replaces the shared mutable lists, regex and mode. amountPattern stays
 * null until configure compiles a valid regex, so until then amounts never match and only mode 0
 * can return true; an invalid regex is only logged and keeps the earlier pattern.
 */
package app.sms

import com.melvetro.sync.common.log.Logger
import com.melvetro.sync.common.util.StringUtils
import java.util.regex.Pattern

object SmsClassifier {

    /**
     * 0 returns after the sender filter, 1 is loose, and any other value is strict.
     */
    var mode: Int = 2
    private var otpKeywords: List<String>? = listOf(
        "otp is", "is otp", "secret otp", "tnc", "t&c", "password", "passcode", "verification",
        "dont share", "don't share", "do not disclose", "do not share", "use your free", "get a discount",
        "get discount", "buy now", "offer valid", "one time pin", "get flat", "win", "consumed", "congrat",
        "expire", "hurry", "vanish", "just rs", "just ₹", "get upto"
    )
    private var transactionKeywords: List<String>? = listOf(
        "credited", "deposit", "debited", "deduct", "purchase", "paid", "request", "spent", "bill", "due",
        "receive", "successful", "balance", "available", "avbl", "transfer", "transaction", "txn",
        "if not done", "withdraw", "passbook", "refunded", "sent"
    )
    private var amountRegex: String = "(?:RS|Rs|rs|INR|Inr|inr|₹)\\.?\\s*(\\d+(?:[.,]\\d+)*)|" +
            "(\\d+(?:[.,]\\d+)*)\\s*(?:RS|Rs|rs|INR|Inr|inr|₹)\\.?"
    private var amountPattern: Pattern? = null

    // A missing keyword list counts as a match
    private fun containsAnyKeyword(smsMessage: String, keywords: List<String>?): Boolean {
        keywords?.forEach {
            // Blank entries are skipped, since an empty string is contained in every message.
            if (StringUtils.isNotEmptyString(it) && smsMessage.contains(it, ignoreCase = true))
                return true
        } ?: return true
        return false
    }

    private fun hasMatchingEdgeChars(address: String): Boolean {
        // Requires a non-empty address; "ABCXYZ" has letters at both ends and gives true, while
        // "A1234" mixes and gives false.
        val firstChar = address[0]
        val lastChar = address[address.length - 1]
        val isAlphabeticEdges = firstChar.isLetter() && lastChar.isLetter()
        val isNumericEdges = firstChar.isDigit() && lastChar.isDigit()
        return isAlphabeticEdges || isNumericEdges
    }

    fun configure(
        otpKeywords: List<String>?, transactionKeywords: List<String>?,
        amountRegex: String, mode:Int
    ) {
        this.mode = mode
        this.otpKeywords = otpKeywords
        this.transactionKeywords = transactionKeywords
        this.amountRegex = amountRegex
        try {
            // Compiled once here so each isTransactionMessage call reuses it.
            amountPattern = Pattern.compile(amountRegex)
        } catch (e: Exception) {
            Logger.logError("AmountRegex", "$amountRegex is not valid regex, please pass valid regex")
        }
    }

    fun isTransactionMessage(messageSource : String, message: String, personalRegex: String): Boolean {
        var result = false
        // A bad personalRegex throws inside this block, leaving result false so the message is
        // rejected.
        try {
            // The sender passes with 3 to 9 characters, or when personalRegex is non-empty and
            // finds nothing in it; a 10-digit number passes only through the regex branch.
            result = (messageSource.length in 3..9) || (personalRegex.isNotEmpty()
                    && !Pattern.compile(personalRegex, Pattern.CASE_INSENSITIVE)
                .matcher(messageSource).find()
            )
        } catch (e: Throwable) {
        }
        if (!result)
            return false
        val matchesAmount = amountPattern?.matcher(message)?.find() ?: false
        return when (mode) {
            1 -> { // loose
                // Loose needs matching edges, an amount and any transaction keyword; with the
                // default regex configured, "Rs 500 debited" from "ABCXYZ" passes.
                if (hasMatchingEdgeChars(messageSource) && matchesAmount &&
                        containsAnyKeyword(message, transactionKeywords)
                )
                    return true
                false
            }
            0 -> { // sender check only
                true
            }
            else -> { // strict
                // Strict adds a veto: any non-blank otpKeywords entry found rejects the message,
                // while a null otpKeywords list vetoes nothing.
                if (hasMatchingEdgeChars(messageSource) &&
                    otpKeywords?.any { StringUtils.isNotEmptyString(it) &&
                            message.contains(it, ignoreCase = true) } != true && matchesAmount &&
                    containsAnyKeyword(message, transactionKeywords
                    )
                )
                    return true
                false
            }
        }
    }
}
