package firebasetoken

/**
 * The scheduled token refresh: marks the cached token as due and fetches a fresh one with a
 * forced refresh. The fetch's listener clears fetchInProgress and schedules the next refresh.
 */
class TokenRefreshTask : Runnable {
    override fun run() {
        FirebaseTokenManager.inProgress.set(true)
        if (FirebaseTokenManager.isUserLoggedIn()) {
            FirebaseTokenManager.fetchInProgress.set(true)
            FirebaseTokenManager.refreshCounter.incrementAndGet()
            FirebaseTokenManager.fetchToken(null, true, false)
        }
    }
}
