/*
 * Finishes each asynchronous fetchToken call. A non-blank token is cached, stored through
 * TokenStore, used to schedule the next refresh and handed to the callback. An empty token or a
 * failed task first gets one forced retry when allowed. Otherwise fetchInProgress is cleared and
 * the callback gets a message from buildErrorMessage.
 */
package firebasetoken

import app.config.AnalyticsTracker
import app.config.RemoteConfig
import app.device.TokenStore
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.GetTokenResult
import app.reporting.ErrorReporter
import kyc.data.AuthDetail

/**
 * Completion listener for asynchronous getIdToken() calls.
 */
class TokenFetchCompleteListener(
    private val callback: FirebaseTokenManager.TokenListener?,
    private val forceRefresh: Boolean,
    private val forceOnFailure: Boolean
) : OnCompleteListener<GetTokenResult> {
    override fun onComplete(task: Task<GetTokenResult>) {
        val cb = callback
        val force = forceRefresh
        val forceFail = forceOnFailure

        try {
            if (task.isSuccessful) {
                val result = task.result
                val tokenValue = result?.token
                // A successful task with a null or blank token falls through to the retry-or-fail
                // handling below.
                if (!tokenValue.isNullOrBlank()) {
                    FirebaseTokenManager.fetchInProgress.set(false)
                    val authDetail = AuthDetail(tokenValue, result.expirationTimestamp - 60)
                    TokenCache.token = authDetail.token
                    SessionState.cachedTimestamp = authDetail.expiresAt
                    // Gets the real expiry, not the 60 s earlier one, and runs before the
                    // TokenStore writes below.
                    FirebaseTokenManager.scheduleTokenRefresh(result.expirationTimestamp, tokenValue)
                    TokenStore.editor?.putString(TokenStore.TOKEN_KEY, authDetail.token)?.apply()
                    TokenStore.editor?.putLong(TokenStore.TOKEN_EXPIRY_KEY, authDetail.expiresAt)?.apply()
                    cb?.onTokenFetched(authDetail)
                    return
                }

                // Token empty
                if (force.not() && forceFail && RemoteConfig.shouldForceRefreshTokenOnFailure()) {
                    AnalyticsTracker.logEvent("fb_token_refresh", "getAuthDetail", "exception", "force refresh on failure", source = "async")
                    // The retry passes false for forceOnFailure, so a second failure ends in
                    // onTokenFetchFailed instead of another retry; the retry's completion clears
                    // fetchInProgress.
                    FirebaseTokenManager.fetchToken(cb, true, false)
                    return
                }

                FirebaseTokenManager.fetchInProgress.set(false)
                task.exception?.let { ErrorReporter.getInstance().report(it) }
                val message = FirebaseTokenManager.buildErrorMessage("Token fetch failed", task.exception?.localizedMessage)
                cb?.onTokenFetchFailed(message)
            } else {
                if (force.not() && forceFail && RemoteConfig.shouldForceRefreshTokenOnFailure()) {
                    AnalyticsTracker.logEvent("fb_token_refresh", "getAuthDetail", "exception", "force refresh on Task failure", source = "async")
                    FirebaseTokenManager.fetchToken(cb, true, false)
                    return
                }
                FirebaseTokenManager.fetchInProgress.set(false)
                task.exception?.let { ErrorReporter.getInstance().report(it) }
                val message = FirebaseTokenManager.buildErrorMessage("Token fetch Task failed", task.exception?.localizedMessage)
                cb?.onTokenFetchFailed(message)
            }
        } catch (e: Throwable) {
            FirebaseTokenManager.fetchInProgress.set(false)
            ErrorReporter.getInstance().report(e)
            val message = FirebaseTokenManager.buildErrorMessage("Token fetch Task exception", e.localizedMessage)
            cb?.onTokenFetchFailed(message)
        }
    }
}
