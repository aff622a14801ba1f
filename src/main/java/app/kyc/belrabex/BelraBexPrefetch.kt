/*
 * Applies remote liveness prefetch settings to HyperSnapSDK, then asks it to prefetch configs. It
 * is run as a plain function. Each setting is read by walking nested maps under the "configs" map.
 * When the mode check passes, a prefetch call timeout is set first. Prefetching then runs with two
 * provider parameters and an expiry value.
 */
package app.kyc.belrabex

import android.content.Context
import app.bitrate.SessionPrefs
import app.config.AnalyticsTracker
import co.belrabex.hypersnapsdk.HyperSnapSDK
import com.caltevex.android.sdk.parameters.ParamsProvider

class BelraBexPrefetch(private val context: Context) : () -> Unit {
    override fun invoke() {
        // Each path segment casts the current node to a map and looks the segment up. A missing or
        // non-map node turns the rest of the walk into null, so the empty-map fallback applies.
        val enablePathPrefetch = AnalyticsTracker.getConfigMap("configs")
            ?.let { root ->
                var cur: Any? = root
                for (seg in "livenessConfig/belrabex/httpTimeout/prefetch".split('/')) {
                    cur = (cur as? Map<*, *>)?.get(seg)
                }
                cur as? Map<String, Any?>
            }
            ?: emptyMap()
        // A missing or non-numeric "isEnabled" becomes 0, and that value is passed to SessionPrefs
        // as the mode.
        val timeOutConfigPrefetch = (enablePathPrefetch["isEnabled"] as? Number) ?: 0
        if (SessionPrefs.isEnabledForMode(timeOutConfigPrefetch.toInt())) {
            run {
                val pathMap = AnalyticsTracker.getConfigMap("configs")
                    ?.let { root ->
                        var cur: Any? = root
                        for (seg in "livenessConfig/belrabex/httpTimeout/prefetch".split('/')) {
                            cur = (cur as? Map<*, *>)?.get(seg)
                        }
                        cur as? Map<String, Any?>
                    }
                    ?: emptyMap()
                // An absent "value" falls back to 20. A fractional value is truncated, so 30.9
                // gives 30.
                HyperSnapSDK.setPrefetchCallTimeout(((pathMap["value"] as? Number) ?: 20).toInt())
            }
        }
        val prefetchArr = arrayListOf(
            ParamsProvider.getInstance().getParam(7),
            ParamsProvider.getInstance().getParam(5)
        )
        val configsExpiryMap = AnalyticsTracker.getConfigMap("configs")
            ?.let { root ->
                var cur: Any? = root
                for (seg in "livenessConfig/belrabex/prefetch".split('/')) {
                    cur = (cur as? Map<*, *>)?.get(seg)
                }
                cur as? Map<String, Any?>
            }
            ?: emptyMap()
        // This call runs whatever the mode check returned. A missing "configsExpiry" uses 43200.
        HyperSnapSDK.prefetchConfigs(
            context,
            prefetchArr,
            ((configsExpiryMap["configsExpiry"] as? Number) ?: 43200).toInt()
        )
    }

}
