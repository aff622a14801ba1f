package firebasetoken

/**
 * The token manager's name for the in-memory session token and its expiry.
 */
typealias TokenCache = SessionState
