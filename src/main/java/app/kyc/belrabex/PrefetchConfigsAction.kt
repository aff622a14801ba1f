/*
 * Runs as a no-argument function that prefetches SyveVia configs for the given environment and
 * params, reading its timeout and expiry from remote config first.
 */
package app.kyc.belrabex

import ai.syvevia.faceclient.sdk.SyveViaFL
import ai.syvevia.faceclient.utils.SyveViaEnvironment
import android.content.Context
import app.bitrate.SessionPrefs
import app.config.AnalyticsTracker

class PrefetchConfigsAction(
    private val context: Context,
    private val environment: SyveViaEnvironment,
    private val params: LinkedHashMap<String, String>
) : Function0<Unit> {

    override fun invoke() {
        val prefetchCfg = AnalyticsTracker.getConfigMap("configs")
            .getMapSafe("livenessConfig/syvevia/httpTimeout/prefetch")
        val prefetchEnabled = prefetchCfg["isEnabled"] as? Number ?: prefetchDefaultEnabled
        // isEnabled and value both come from the same httpTimeout/prefetch map. With no isEnabled,
        // the mode passed is 0, and the timeout, when it is set, defaults to 20.
        if (SessionPrefs.isEnabledForMode(prefetchEnabled.toInt())) {
            val timeoutCfg = AnalyticsTracker.getConfigMap("configs")
                .getMapSafe("livenessConfig/syvevia/httpTimeout/prefetch")
            val prefetchTimeout = timeoutCfg["value"] as? Number ?: prefetchDefaultTimeout
            SyveViaFL.setPrefetchConfigCallTimeout(prefetchTimeout.toInt())
        }
        val expiryCfg = AnalyticsTracker.getConfigMap("configs")
            .getMapSafe("livenessConfig/syvevia/prefetch")
        // A missing or non-numeric configsExpiry falls back to 43200, and a numeric one is
        // truncated to an Int. The prefetch call runs whether or not the timeout was set.
        val expiry = (expiryCfg["configsExpiry"] as? Number)?.toInt() ?: prefetchDefaultExpiry
        SyveViaFL.prefetchConfigs(
            context,
            environment,
            params,
            expiry
        )
    }

    companion object {
        private const val prefetchDefaultEnabled = 0
        private const val prefetchDefaultTimeout = 20
        private const val prefetchDefaultExpiry = 43200

        // Follows a config path through nested maps; an empty map when no map is found there.
        private fun Any?.getMapSafe(path: String): Map<*, *> {
            var node: Any? = this
            for (key in path.split('/')) {
                // This is the same walk as in LivenessCapture: a missing key or a non-map value
                // along the path yields an empty map.
                if (node is Map<*, *>) {
                    node = node[key]
                }
            }
            return node as? Map<*, *> ?: emptyMap<Any?, Any?>()
        }
    }
}
