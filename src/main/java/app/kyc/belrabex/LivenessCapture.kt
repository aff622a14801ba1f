/*
 * Launches the SyveVia face liveness capture for one document and logs its progress as analytics
 * events. launchCapture first initialises the SDK with one of two credential pairs, tracked in
 * InitState so that init runs again only when the pair changes. It then logs a start event, builds
 * a DTFaceConfig from localized strings and remote-config rollouts, and starts DTFaceActivity with
 * a result handler and an event listener. If init throws, the activity is not started and the
 * callback receives an error instead.
 */
package app.kyc.belrabex

import ai.syvevia.faceclient.config.DTFLConfig
import ai.syvevia.faceclient.config.DTFaceConfig
import ai.syvevia.faceclient.sdk.SyveViaFL
import ai.syvevia.faceclient.ui.DTFaceActivity
import ai.syvevia.faceclient.utils.SyveViaEnvironment
import localization.LocalizedStrings
import android.content.Context
import app.analytics.EventLogger
import app.bitrate.SessionPrefs
import app.config.AnalyticsTracker
import app.config.RemoteConfig
import app.device.SdkVendorConfig
import app.device.loge
import com.caltevex.android.sdk.parameters.ParamsProvider
import storage.EventLogListener
import java.io.File
import kyc.data.DocInfo
import org.json.JSONObject

class LivenessCapture(imageCaptureInterface: CaptureResultCallback) : CaptureCallback {

    val captureCallback: CaptureResultCallback = imageCaptureInterface
    override fun vendorType() = 2

    override fun launchCapture(
        context: Context,
        title: String,
        source: String,
        file: File?,
        references: String?,
        isEsignFlow: Boolean,
        docInfo: DocInfo?
    ) {
        // True when init ran without throwing or was skipped because the matching flag was already
        // set; any Exception becomes false.
        val isInitialized = try {
            val dlConfig = DTFLConfig()
            dlConfig.syveViaEnvironment = SyveViaEnvironment.PRODUCTION
            
            // Only a title of exactly "esign" selects the pair from params 11 and 12; every other
            // title, including an empty one, uses params 9 and 10.
            if (title == "esign") {
                // Re-initialise only when switching between the esign and KYC credentials.
                if (!InitState.esignInitialized) {
                    // The launch-config timeout is set only when the remote flag is on, and it is
                    // set before init is called.
                    if (RemoteConfig.isSyveviaHttpTimeoutInitEnabled) {
                        SyveViaFL.setLaunchConfigCallTimeout(RemoteConfig.syveviaHttpTimeoutInit)
                    }
                    SyveViaFL.init(
                        context,
                        dlConfig,
                        ParamsProvider.getInstance().getParam(11),
                        ParamsProvider.getInstance().getParam(12)
                    )
                    // The flags change only after init returns normally, so an init that throws
                    // leaves them as they were and the next launch tries again. Clearing the KYC
                    // flag makes a later non-esign launch re-initialise with its own pair.
                    InitState.esignInitialized = true
                    InitState.kycInitialized = false
                }
            } else if (!InitState.kycInitialized) {
                if (RemoteConfig.isSyveviaHttpTimeoutInitEnabled) {
                    SyveViaFL.setLaunchConfigCallTimeout(RemoteConfig.syveviaHttpTimeoutInit)
                }
                SyveViaFL.init(
                    context,
                    dlConfig,
                    ParamsProvider.getInstance().getParam(9),
                    ParamsProvider.getInstance().getParam(10)
                )
                // This mirrors the esign branch: clearing the esign flag forces a re-init the next
                // time an esign capture starts.
                InitState.kycInitialized = true
                InitState.esignInitialized = false
            }
            true
        } catch (e: Exception) {
            loge(e)
            false
        }

        // On init failure, a "failure" event is logged and the callback receives the localized
        // capture-failed message with false. The method then returns before any face config is
        // built.
        if (!isInitialized) {
            logEvent(context, "failure", comment = "", label = "Init failed", docTitle = title, source = source, transactionId = references)

            captureCallback.onCaptureError(
                LocalizedStrings.getInstance().getString(context.applicationContext, "hv_error_capture_failed"),
                false
            )
            return
        }

        logEvent(context, "started", comment = "Liveness Started", label = "", docTitle = title, source = source, transactionId = references)

        val syveviaListener = LivenessResultHandler(this, context, title, source, references)

        val configs = DTFaceConfig()
        // The same references value is sent as transactionId in events; it may be null and is
        // passed through unchanged.
        configs.clientRefId = references

        configs.faceCaptureTitle   = LocalizedStrings.getInstance().getString(context, "faceCaptureTitle")
        configs.faceLiveDescription  = LocalizedStrings.getInstance().getString(context, "syvevia_fl_take_selfie")
        configs.faceNonLiveDescription  = LocalizedStrings.getInstance().getString(context, "syvevia_fl_description")
        configs.moveCameraClosureDescription  = LocalizedStrings.getInstance().getString(context, "syvevia_fl_move_camera_closer")
        configs.moveCameraAwayDescription   = LocalizedStrings.getInstance().getString(context, "syvevia_fl_move_camera_away")
        configs.multipleFacesDescription    = LocalizedStrings.getInstance().getString(context, "syvevia_fl_multiple_face_found")

        // Each face check comes from remote config: users inside the rollout get "", all others "yes".
        val eyesCfg = AnalyticsTracker.getConfigMap("configs")
            .getMapSafe("livenessConfig/syvevia/faceConfig/rejectEyesClosed")
        // Eyes-closed is the only check whose defaults are 1 and 100 when its keys are missing or
        // not numbers; the other checks default both to 0. toInt truncates, so 12.7 becomes 12.
        val eyesEnabled = eyesCfg["isEnabled"] as? Number ?: rejectDefaultEnabled
        val eyesRollout = eyesCfg["rolloutPercent"] as? Number ?: rejectDefaultRollout
        configs.allowEyesClosed = if (SessionPrefs.isUserInRolloutPercent(eyesEnabled.toInt(), eyesRollout.toInt())) "" else "yes"

        val mfCfg = AnalyticsTracker.getConfigMap("configs")
            .getMapSafe("livenessConfig/syvevia/faceConfig/rejectMultipleFaces")
        val mfEnabled = mfCfg["isEnabled"] as? Number ?: rejectDefaultDisabled
        val mfRollout = mfCfg["rolloutPercent"] as? Number ?: rejectDefaultDisabled
        val multipleFacesEnabled = SessionPrefs.isUserInRolloutPercent(mfEnabled.toInt(), mfRollout.toInt())
        configs.allowMultipleFaces = if (multipleFacesEnabled) "" else "yes"

        val blurCfg = AnalyticsTracker.getConfigMap("configs")
            .getMapSafe("livenessConfig/syvevia/faceConfig/rejectBlurFace")
        val blurEnabled = blurCfg["isEnabled"] as? Number ?: rejectDefaultDisabled
        val blurRollout = blurCfg["rolloutPercent"] as? Number ?: rejectDefaultDisabled
        configs.allowBlurFace = if (SessionPrefs.isUserInRolloutPercent(blurEnabled.toInt(), blurRollout.toInt())) "" else "yes"

        val maskCfg = AnalyticsTracker.getConfigMap("configs")
            .getMapSafe("livenessConfig/syvevia/faceConfig/rejectFaceMask")
        val maskEnabled = maskCfg["isEnabled"] as? Number ?: rejectDefaultDisabled
        val maskRollout = maskCfg["rolloutPercent"] as? Number ?: rejectDefaultDisabled
        configs.allowFaceMask = if (SessionPrefs.isUserInRolloutPercent(maskEnabled.toInt(), maskRollout.toInt())) "" else "yes"

        val alignCfg = AnalyticsTracker.getConfigMap("configs")
            .getMapSafe("livenessConfig/syvevia/faceConfig/rejectNonAlignedFace")
        val alignEnabled = alignCfg["isEnabled"] as? Number ?: rejectDefaultDisabled
        val alignRollout = alignCfg["rolloutPercent"] as? Number ?: rejectDefaultDisabled
        configs.allowNonAlignedFace = if (SessionPrefs.isUserInRolloutPercent(alignEnabled.toInt(), alignRollout.toInt())) "" else "yes"

        val lightCfg = AnalyticsTracker.getConfigMap("configs")
            .getMapSafe("livenessConfig/syvevia/faceConfig/rejectLowLightImage")
        val lightEnabled = lightCfg["isEnabled"] as? Number ?: rejectDefaultDisabled
        val lightRollout = lightCfg["rolloutPercent"] as? Number ?: rejectDefaultDisabled
        configs.allowLowLightImage = if (SessionPrefs.isUserInRolloutPercent(lightEnabled.toInt(), lightRollout.toInt())) "" else "yes"

        val occlusionCfg = AnalyticsTracker.getConfigMap("configs")
            .getMapSafe("livenessConfig/syvevia/faceConfig/rejectOccludedFace")
        val occlusionEnabled = occlusionCfg["isEnabled"] as? Number ?: rejectDefaultDisabled
        val occlusionRollout = occlusionCfg["rolloutPercent"] as? Number ?: rejectDefaultDisabled
        configs.allowOccludedFace = if (SessionPrefs.isUserInRolloutPercent(occlusionEnabled.toInt(), occlusionRollout.toInt())) "" else "yes"

        val syveviaCfg = AnalyticsTracker.getConfigMap("configs").getMapSafe("livenessConfig/syvevia")
        configs.responseInError = syveviaCfg["responseInError"] as? String ?: ""

        // CameraX reads from the "featureset" map rather than "configs", with both values
        // defaulting to 0. The rollout result is used directly as a Boolean, not turned into a ""
        // or "yes" string.
        val syveviaCamera = AnalyticsTracker.getConfigMap("featureset").getMapSafe("syvevia/camerax")
        val cameraEnabled = syveviaCamera["isEnabled"] as? Number ?: 0
        val cameraRollout = syveviaCamera["rolloutPercent"] as? Number ?: 0
        configs.useCameraX = SessionPrefs.isUserInRolloutPercent(cameraEnabled.toInt(), cameraRollout.toInt())

        // Results reach the LivenessResultHandler built above. The EventLogListener gets the same
        // context, title and source but not references.
        DTFaceActivity.start(context, configs, syveviaListener, EventLogListener(this, context, title, source))
    }

    /**
     * Sends one "liveness" event for the syvevia vendor under the SessionPrefs userId.
     */
    fun logEvent(
        context: Context,
        status: String?,
        comment: String?,
        label: String?,
        docTitle: String?,
        source: String?,
        transactionId: String?,
        code: String? = null,
        modelVersion: String? = null,
        extraInfo: Map<String, Any?>? = null
    ) {
        try {
            // These keys are always present, even when their values are null; the optional fields
            // below are added only when non-null.
            val combinedInfo = mutableMapOf<String, Any?>(
                "action" to "liveness",
                "vendor" to "syvevia",
                "liveness_status" to status,
                "comment" to comment,
                "label" to label,
                "docTitle" to docTitle,
                "source" to source,
                "sessionId" to SdkVendorConfig.generateSessionId(false)
            ).apply {
                code?.let { put("code", it) }
                transactionId?.let { put("transactionId", it) }
                modelVersion?.let { put("modelVersion", it) }
                // extraInfo is applied last, so any key it shares with the entries above, such as
                // "action" or "code", replaces that value.
                extraInfo?.let { putAll(it) }
            }

            EventLogger.logEvent(
                context,
                SessionPrefs.userId,
                combinedInfo
            )
        } catch (e: Throwable) {
            // Any Throwable from building or sending the event is caught here and passed to loge,
            // so logging errors do not propagate to the capture flow.
            loge(e)
        }
    }

    companion object {
        private const val rejectDefaultEnabled = 1
        private const val rejectDefaultDisabled = 0
        private const val rejectDefaultRollout = 100

        /**
         * This mutates the passed result: modelVersion and result.api_response are removed before
         * it is serialised into hvResponse, so callers see those keys gone. hvSignature is always
         * empty, and optString yields an empty imageUri when the key is absent.
         */
        fun buildPayload(result: JSONObject): JSONObject {
            result.remove("modelVersion")
            result.optJSONObject("result")?.remove("api_response")
            return JSONObject().apply {
                put("hvResponse", result.toString())
                put("hvSignature", "")
                put("imageUri", result.optString("imageUri"))
            }
        }

        // Follows a config path through nested maps; an empty map when no map is found there.
        private fun Any?.getMapSafe(path: String): Map<*, *> {
            var node: Any? = this
            for (key in path.split('/')) {
                // A non-map node is kept as is and the remaining keys are skipped, so the final
                // cast fails and the result is empty. For example, "a/b" on {a: {b: {x: 1}}}
                // returns {x: 1}, while on {a: 5} it returns an empty map.
                if (node is Map<*, *>) {
                    node = node[key]
                }
            }
            return node as? Map<*, *> ?: emptyMap<Any?, Any?>()
        }
    }
}
