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
        val packageInfo = PackageInfoUtils.getPackageInfo(activity)
        val webViewVersion = packageInfo?.versionName.orEmpty()
        isPowerVr.value = renderer.contains("PowerVR", ignoreCase = true)
        val viewLayerType = MapPathResolver.getByPath(AnalyticsTracker.getConfigMap("featureset") as Map<*, *>?, "viewLayerType") as? Map<*, *> ?: emptyMap<Any, Any>()
        // Versions compare as plain strings, character by character, not as numbers: "95.0.1"
        // falls between the defaults. Missing package info gives "", which fails any non-empty
        // minimum.
        meetsMinVersion.value = webViewVersion >= (viewLayerType["minVersion"] as? String ?: "91.0.4472.77")
        belowMaxVersion.value = webViewVersion < (viewLayerType["maxVersion"] as? String ?: "96.0.4663.2")
        // The event is logged at most once while the "viewLayerTypeEventPosted" pref stays true.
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
        // This is set whether or not the event was logged this time.
        layerTypeSupported.value = isPowerVr.value && meetsMinVersion.value && belowMaxVersion.value
        // Kept both in memory and in prefs, so the two always get the same value here.
        SessionPrefs.primaryLayerTypeSoftware = layerTypeSupported.value
        SessionPrefs.putBooleanPref("isPrimaryLayerTypeSoftware", layerTypeSupported.value)
    }
}
