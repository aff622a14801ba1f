/*
 * Receives the outcome of a token request: either the token with a delay, or an error message.
 */
package com.melvetro.sync.common.callbacks

import androidx.annotation.Keep

@Keep
interface TokenListener {
    fun onTokenFetchSuccess(
        token: String,
        delay: Long,
    )

    fun onTokenFetchFailed(error: String)
}
