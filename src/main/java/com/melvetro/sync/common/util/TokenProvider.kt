/*
 * Keeps a shared token value and the latest token listener, and passes token requests to the host
 * sync listener.
 */
package com.melvetro.sync.common.util

import android.content.Context
import androidx.annotation.Keep
import com.melvetro.sync.common.SyncUtils
import com.melvetro.sync.common.callbacks.TokenListener

@Keep
object TokenProvider {
    @Volatile
    var token: String = ""

    private var tokenListener: TokenListener? = null

    fun setTokenListener(listener: TokenListener) {
        tokenListener = listener
    }

    /**
     * Asks the host (SyncListener.getIdToken) for a token for the listener set last.
     */
    fun fetchToken() {
        // Does nothing until a listener has been set.
        val listener = tokenListener ?: return
        // When no sync listener is found, the failure callback gets an empty message.
        SyncUtils.getSyncListener()?.getIdToken(listener) ?: listener.onTokenFetchFailed("")
    }

    fun fetchToken(context: Context, listener: TokenListener) {
        tokenListener = listener
        SyncUtils.getSyncListener(context)?.getIdToken(listener) ?: listener.onTokenFetchFailed("")
    }
}
