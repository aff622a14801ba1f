/*
 * Resumes a pending retry when a token fetch finishes. A fetched token replaces TokenProvider's
 * token before the retry, and a failed fetch still schedules the retry with the old token.
 */
package app.network2

import com.melvetro.sync.common.callbacks.TokenListener
import com.melvetro.sync.common.util.TokenProvider

internal class TokenRefreshListener<T>(
    private val retryCallback: RetryCallAdapterFactory.RetryCallback<T>
) : TokenListener {

    override fun onTokenFetchSuccess(token: String, expiry: Long) {
        TokenProvider.token = token
        retryCallback.retry()
    }

    override fun onTokenFetchFailed(reason: String) {
        retryCallback.retry()
    }
}
