/*
 * Sends the two backend calls of the Play Integrity flow: one fetches a unique ID and transaction
 * ID, the other submits an integrity token for a verdict. Both calls start from the same map of
 * app and device details built by buildRequestParams. Replies arrive later through Retrofit
 * enqueue in UniqueIdResponseHandler or VerdictResponseHandler. Those handlers pass the outcome to
 * the given callback and then call syncServerTime.
 */
package ui

import android.content.Context
import android.os.Build
import android.provider.Settings
import app.device.loge
import app.bitrate.AndroidIdProvider
import app.bitrate.SessionPrefs
import app.config.RemoteConfig
import app.integrity2.IntegrityState
import com.caltevex.android.helper.network.CaltevexServiceProvider
import app.reporting.ErrorReporter
import firebasetoken.FirebaseTokenManager

internal class IntegrityApiClient {

    /**
     * A new service is built for every call, and the result reaches resultCallback only through
     * the handler, never as a return value.
     */
    fun requestUniqueId(context: Context, resultCallback: UniqueIdCallback) {
        val requestParams = buildRequestParams(context)
        val apiService = CaltevexServiceProvider.makeService(RemoteConfig.apiBaseUrl, false)
        apiService.fetchUniqueId(requestParams).enqueue(UniqueIdResponseHandler(resultCallback, this))
    }

    fun requestVerdict(
        context: Context,
        uniqueId: String,
        transactionId: String,
        integrityToken: String,
        resultCallback: ResultCallback
    ) {
        // The verdict call sends every base parameter plus the IDs from the earlier unique ID
        // reply and the token. These three keys are put after the base ones, so they come last in
        // the LinkedHashMap's order.
        val requestParams = buildRequestParams(context).apply {
            put("uniqueId", uniqueId)
            put("transactionId", transactionId)
            put("token", integrityToken)
        }
        val apiService = CaltevexServiceProvider.makeService(RemoteConfig.apiBaseUrl, false)
        apiService.fetchVerdict(requestParams).enqueue(VerdictResponseHandler(resultCallback, this))
    }

    companion object {
        /**
         * Any throw stops filling the map but is only logged, so a caller can get a partial map
         * that keeps the keys already set. sha1 is null when no signing hash could be read.
         */
        fun buildRequestParams(context: Context): LinkedHashMap<String, Any?> {
            val params = LinkedHashMap<String, Any?>()
            try {
                params["firebaseInstanceId"] = SessionPrefs.getFirebaseAppInstanceId()
                params["packageName"] = context.packageName
                params["sha1"] = SigningCertUtils.getSigningCertHashes(context).firstOrNull()
                params["appType"] = "android"
                params["appVersion"] = "2.1.7"

                // Android ID is read once and cached
                if (AndroidIdProvider.cachedAndroidId == null) {
                    try {
                        val androidId = Settings.Secure.getString(context.contentResolver, "android_id")
                        // A null or empty ID is not cached, so the next call tries again, and
                        // deviceId is sent as "0" until one is found.
                        if (!androidId.isNullOrEmpty()) {
                            AndroidIdProvider.cachedAndroidId = androidId
                        }
                    } catch (e: Throwable) {
                        ErrorReporter.getInstance().report(e)
                    }
                }
                params["deviceId"] = AndroidIdProvider.cachedAndroidId ?: "0"
                params["sdkVersion"] = Build.VERSION.SDK_INT
            } catch (e: Throwable) {
                loge(e)
            }
            return params
        }

        // Cancels the pending timer and passes on the server time (epoch seconds), falling back to local time
        fun syncServerTime(responseModel: Map<String, Any>?) {
            // The timer is cleared even when no server time arrives, and an error here must not
            // stop the reschedule below.
            try {
                val timer = IntegrityState.timer
                timer?.cancel()
                IntegrityState.timer = null
            } catch (ignored: Throwable) {
            }
            try {
                val fallbackTime = System.currentTimeMillis() / 1000
                // For example, serverTime "12345" reschedules at 12345. A non-String value makes
                // the cast yield null, so local seconds are used. An unparsable string throws, and
                // the catch also falls back to local seconds.
                if (responseModel != null && responseModel.containsKey("serverTime")) {
                    val encodedServerTime = responseModel["serverTime"] as? String
                    val epoch = (encodedServerTime ?: fallbackTime.toString()).toLong()
                    FirebaseTokenManager.rescheduleRefresh(epoch)
                } else {
                    FirebaseTokenManager.rescheduleRefresh(fallbackTime)
                }
            } catch (ignored: Throwable) {
                FirebaseTokenManager.rescheduleRefresh(System.currentTimeMillis() / 1000)
            }
        }
    }
}
