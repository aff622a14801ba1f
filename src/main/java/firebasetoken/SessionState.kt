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
}
