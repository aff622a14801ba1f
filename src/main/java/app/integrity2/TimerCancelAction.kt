/*
 * Callback that cancels the pending fallback timer and then reschedules the Firebase token refresh
 * from the given timestamp.
 */
package app.integrity2

import firebasetoken.FirebaseTokenManager

val TimerCancelAction: (timestampMillis: Long) -> Unit = { timestampMs ->
    runCatching {
        // Cancelling here stops TimestampTimerTask from also rescheduling.
        IntegrityState.timer?.cancel()
        IntegrityState.timer = null
    }

    runCatching {
        // Non-positive timestamps fall back to now, and ms become whole seconds, e.g. 12,345 → 12.
        val safeTimestampMs = if (timestampMs <= 0) System.currentTimeMillis() else timestampMs
        FirebaseTokenManager.rescheduleRefresh(safeTimestampMs / 1000)
    }
}
