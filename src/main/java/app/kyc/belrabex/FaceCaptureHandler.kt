/*
 * Forwards HyperSnapSDK face liveness results to CaptureBridge. Success needs no error plus
 * apiResult, imageURI and apiHeaders. On success, the result JSON sets whether a success or
 * failure event is reported. The listener then gets the response, headers and URI as strings. On
 * error, a failure with the code is reported, and vendor settings may switch if the code is in the
 * remote fallback list. The code is then mapped to a localized message. The SDK user session is
 * ended asynchronously after either path.
 */
package app.kyc.belrabex

import android.content.Context
import app.bitrate.MapPathResolver
import app.bitrate.SessionPrefs
import app.bitrate.ThreadUtil
import app.config.AnalyticsTracker
import app.device.SdkVendorConfig
import localization.LocalizedStrings
import co.belrabex.hypersnapsdk.listeners.FaceCaptureCompletionHandler
import co.belrabex.hypersnapsdk.objects.HVError
import co.belrabex.hypersnapsdk.objects.HVResponse
import org.json.JSONObject
import java.io.Serializable

class FaceCaptureHandler(
    private val callback: CaptureBridge,
    private val context: Context,
    private val title: String,
    private val source: String,
    private val requestId: String?
) : FaceCaptureCompletionHandler, Serializable {
    override fun onResult(error: HVError?, hvFaceResponse: HVResponse?) {
        val hvResponse = hvFaceResponse?.apiResult
        val imageUri = hvFaceResponse?.imageURI
        val signature = hvFaceResponse?.apiHeaders
        if (error == null && hvResponse != null && imageUri != null && signature != null) {
            hvResponse.toString()
            SessionPrefs.getUserId()
            signature.toString()
            SessionPrefs.getUserId()

            val resultJson = hvResponse.optJSONObject("result")
            var failureReason: String? = null
            // The verdict fails when "result" is absent, "live" is missing or empty (optString
            // gives "" then), or "to-be-reviewed" is "yes". For example,
            // {"live":"yes","to-be-reviewed":"no"} passes.
            if (resultJson == null || resultJson.optString("live") == "" ||
                resultJson.optString("to-be-reviewed") == "yes"
            ) {
                failureReason = "Liveness check failed"
            }

            // The verdict only changes the reported event. onCaptureSuccess below is still called
            // for a failed liveness verdict.
            if (failureReason != null) {
                callback.reportEvent(context, "failure", "Liveness response received", failureReason, title, source, requestId)
            } else {
                callback.reportEvent(context, "success", "Liveness response received", "", title, source, requestId)
            }

            // This flag is cleared on every successful SDK response, whatever the liveness
            // verdict.
            SessionPrefs.setFaceDetectionFail(false)
            val data = JSONObject().apply {
                put("hvResponse", hvResponse.toString())
                put("hvSignature", signature.toString())
                put("imageUri", imageUri)
            }
            callback.listener.onCaptureSuccess(data)
        } else {
            error?.errorMessage
            SessionPrefs.getUserId()
            callback.reportFailure(
                context, "failure", "Liveness response received",
                error?.errorMessage ?: "",
                title,
                source,
                requestId,
                (error?.errorCode ?: 0).toString()
            )
            // A null error gives code 0. That is reported as "0" and maps to the generic
            // capture-failed message.
            val errorCode = (error?.errorCode ?: 0)
            // Error codes configured to trigger the liveness vendor fallback
            val fallbackCfg = (
                MapPathResolver.getByPath(
                    MapPathResolver.getByPath(
                        AnalyticsTracker.getConfigMap("configs") as Map<String, Any?>?,
                        "livenessConfig/vendorFallback/belrabex"
                    ) as? Map<String, Any?> ?: emptyMap<String, Any?>(),
                    "errorList"
                ) as? List<Any?> ?: emptyList()
            ).contains(errorCode.toString())
            // The match compares errorCode.toString(), so errorList entries must be strings such
            // as "423". A numeric 423 entry would not match.
            if (fallbackCfg) {
                SdkVendorConfig.applyVendorSettings(
                    SdkVendorConfig.Vendor.BELRABEX
                )
            }

            // Code 3 yields an empty message and sets the cancelled flag. The listed codes get
            // specific localized strings, and any other code gets the generic one.
            val errorMessage =
                if (errorCode == 3) ""
                else when (errorCode) {
                    422 -> context.permanentAppStringById("hv_error_face_size_disproportionate"
                    )
                    423 -> context.permanentAppStringById("hv_error_eyes_closed")
                    433 -> context.permanentAppStringById("hv_error_multiple_faces_detected"
                    )
                    438 -> context.permanentAppStringById("hv_error_face_blurred")
                    439 -> context.permanentAppStringById("hv_error_face_masked")
                    60 -> context.permanentAppStringById("hv_error_mlkit_failure")
                    else -> context.permanentAppStringById("hv_error_capture_failed")
                }
            callback.listener.onCaptureError(errorMessage, errorCode == 3)
        }
        // This runs after both branches and always passes false, so no new session is started
        // here.
        ThreadUtil.doAsyncWithCallback(UserSessionToggle(false), null)
    }

}

private fun Context.permanentAppStringById(key: String): String =
    LocalizedStrings.getInstance().getString(applicationContext, key)
