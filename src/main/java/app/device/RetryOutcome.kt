/*
 * Results that resolveRetryOutcome returns once a pending retry has ended.
 */
package app.device

enum class RetryOutcome {
    RETRY_FAILED,
    RETRY_MANUAL
}
