package firebasetoken

/**
 * In-memory session values shared across threads.
 */
object SessionState {
    /**
     * Volatile makes each write visible to other threads; the token and timestamp are not updated
     * together atomically.
     */
    @Volatile
    var cachedToken: String = ""

    @Volatile
    var cachedTimestamp: Long = 0L

    // The same two values under the names the bridge, WebViewActivity and the token manager use.
    var idToken: String by this::cachedToken
    var token: String by this::cachedToken
    var tokenExpiry: Long by this::cachedTimestamp
    var expiry: Long by this::cachedTimestamp
    var timestamp: Long by this::cachedTimestamp
}
