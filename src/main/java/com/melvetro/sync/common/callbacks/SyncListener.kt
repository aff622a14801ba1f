/*
 * Contract between the sync code and its host: the implementer receives event, completion,
 * cancellation, failure and exception callbacks, and supplies configuration such as base URLs,
 * retry delay, cooldown values, address configs and worker constraints.
 */
package com.melvetro.sync.common.callbacks

import androidx.annotation.Keep
import com.google.gson.JsonObject

@Keep
interface SyncListener {
    fun onSyncEvent(eventName: String, eventData: Map<String, Any>)

    fun onSyncComplete(eventData: Map<String, Any?>)

    fun onSyncCancel(eventData: Map<String, Any?>)

    fun onSyncFailure(
        throwable: Exception,
        errorType: String,
        extras: Map<String, String?>,
        code: Int,
    )

    fun onSyncException(throwable: Throwable)

    fun onAppVersionChange()

    fun getCoolDownStrategy(): Int

    fun getSmsAddrConfigs(): JsonObject

    fun getApiBaseUrl(): String

    fun getApiRetryDelay(): Long

    fun getFirebaseUid(): String

    fun getCoolDownWindow(): Int

    /**
     * Returns nothing itself; the token or an error comes back through the given listener's
     * callbacks.
     */
    fun getIdToken(tokenListener: TokenListener)

    fun getFirebaseStorageUrl(): String

    fun getWorkerConstraints(): JsonObject
}
