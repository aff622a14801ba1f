/*
 * Holds three fixed phrase lists: one-time-password and promotional wording, transaction wording,
 * and sender-ID suffixes. Every entry in the first two lists is lowercase, so message text must be
 * lowercased before comparison to match.
 */
package analytics

object SmsKeywords {
    val otpKeywords: List<String> = listOf(
        "otp is", "is otp", "secret otp", "tnc", "t&c", "password", "passcode", "verification",
        "dont share", "don't share", "do not disclose", "do not share",
        "use your free", "get a discount", "get discount", "buy now", "offer valid",
        "one time pin", "get flat", "win", "consumed", "congrat", "expire", "hurry", "vanish",
        "just rs", "just ₹", "get upto"
    )

    val transactionKeywords: List<String> = listOf(
        "credited", "deposit", "debited", "deduct", "purchase", "paid", "request", "spent", "bill",
        "due", "receive", "successful", "balance", "available", "avbl", "transfer", "transaction",
        "txn", "if not done", "withdraw", "passbook", "refunded", "sent"
    )

    /**
     * Four uppercase suffixes, each a hyphen followed by one letter.
     */
    val ignoredSuffixes: List<String> = listOf("-P", "-S", "-T", "-G")
}
