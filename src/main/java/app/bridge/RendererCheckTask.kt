/*
 * Decides whether the WebView should fall back to a software layer. It checks whether the GPU
 * renderer name contains PowerVR and whether the installed WebView version lies in the half-open
 * range [minVersion, maxVersion) from the featureset config. The three checks are written to
 * shared BooleanRefs, so the caller can read them after the task runs. The combined verdict goes
 * into SessionPrefs both as a field and as a persisted boolean. A gpu_renderer event is logged
 * while the verdict is true, but only until the viewLayerTypeEventPosted pref is set.
 */
package app.bridge

import app.bitrate.MapPathResolver
import app.bitrate.SessionPrefs
import app.config.AnalyticsTracker
import app.install.referrer.PackageInfoUtils
import com.caltevex.android.webview.WebViewActivity
import reflect.holders.BooleanRef

class RendererCheckTask(
    private val activity: WebViewActivity,
    private val isPowerVr: BooleanRef,
    private val renderer: String,
    private val meetsMinVersion: BooleanRef,
    private val belowMaxVersion: BooleanRef,
    private val layerTypeSupported: BooleanRef
) : () -> Unit {
    override fun invoke() {
        // The version comes from this package info's versionName; a null result becomes an empty
        // string.
        val packageInfo = PackageInfoUtils.getPackageInfo(activity)
        val webViewVersion = packageInfo?.versionName.orEmpty()
        isPowerVr.value = renderer.contains("PowerVR", ignoreCase = true)
        // A missing or non-map viewLayerType entry becomes an empty map, so the built-in minimum
        // and maximum below apply.
        val viewLayerType = MapPathResolver.getByPath(AnalyticsTracker.getConfigMap("featureset") as Map<*, *>?, "viewLayerType") as? Map<*, *> ?: emptyMap<Any, Any>()
        // Versions compare component by component as numbers: "95.0.1" falls between the
        // defaults. Missing package info gives "", which fails any minimum above zero.
        meetsMinVersion.value = compareVersions(webViewVersion, viewLayerType["minVersion"] as? String ?: "91.0.4472.77") >= 0
        // The upper bound is exclusive: a version exactly equal to maxVersion is rejected.
        belowMaxVersion.value = compareVersions(webViewVersion, viewLayerType["maxVersion"] as? String ?: "96.0.4663.2") < 0
        // The pref check means the event is sent at most once until the pref is cleared, even
        // though this task may run many times.
        if (isPowerVr.value && meetsMinVersion.value && belowMaxVersion.value &&
            !SessionPrefs.getBooleanPref("viewLayerTypeEventPosted")
        ) {
            val params = mutableMapOf(
                "webViewVersion" to webViewVersion,
                "renderer" to renderer,
                "isRendererPowerVR" to isPowerVr.value.toString()
            )
            AnalyticsTracker.logEvent("gpu_renderer", "", "", data = params)
            SessionPrefs.putBooleanPref("viewLayerTypeEventPosted", true)
        }
        // Same three checks without the event flag, so the verdict stays true after the event has
        // already been posted.
        layerTypeSupported.value = isPowerVr.value && meetsMinVersion.value && belowMaxVersion.value
        SessionPrefs.primaryLayerTypeSoftware = layerTypeSupported.value
        SessionPrefs.putBooleanPref("isPrimaryLayerTypeSoftware", layerTypeSupported.value)
    }

    /**
     * Returns negative, zero or positive, like compareTo. Each dot-separated part keeps only its
     * leading digits, and a part with none counts as 0. The shorter list is padded with zeros, so
     * '96.0' equals '96.0.0', and '96.0.4663.2b' compares as 96.0.4663.2.
     */
    private fun compareVersions(a: String, b: String): Int {
        val x = a.split('.').map { it.takeWhile { c -> c.isDigit() }.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.takeWhile { c -> c.isDigit() }.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val cmp = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (cmp != 0) return cmp
        }
        return 0
    }
}
