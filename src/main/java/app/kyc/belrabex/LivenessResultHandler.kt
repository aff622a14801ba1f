/*
 * Handles the result of a face liveness capture and reports it to the owner's capture callback. A
 * missing response or any exception takes the error path. That path logs the failure, may switch
 * vendor settings based on a config error list, maps the error code to a localized message key,
 * logs a detailed error map and calls onCaptureError. Otherwise the result's live flag chooses
 * between a logged failure and a success, and on success the response becomes a payload for
 * onCaptureSuccess.
 */
package app.kyc.belrabex

import ai.syvevia.faceclient.exception.DTException
import ai.syvevia.faceclient.handlers.FaceCaptureCompletionHandler
import android.content.Context
import app.device.loge
import app.bitrate.MapPathResolver
import app.bitrate.SessionPrefs
import app.config.AnalyticsTracker
import app.device.SdkVendorConfig
import app.reporting.ErrorReporter
import java.io.Serializable
import localization.LocalizedStrings
import org.json.JSONObject

/**
 * Owner, title, source and label go into each logEvent call, and the owner also supplies the
 * callback that every outcome is reported to.
 */
class LivenessResultHandler(val owner: LivenessCapture, val context: Context, val title: String, val source: String, val label: String?) : FaceCaptureCompletionHandler, Serializable {

    override fun onResult(exception: DTException?, response: JSONObject?) {
        var s: String? = null
        if (exception != null || response == null) {
            val errorMessage = exception?.errorMessage
            "FACE Error " + (errorMessage ?: "")
            val session = SessionPrefs.prefs
            SessionPrefs.getUserId()
            val modelVersion = response?.optString("modelVersion")
            val logString = errorMessage?.take(99) ?: ""
            // With no exception the code is logged as 0, which happens when only the response is
            // missing.
            owner.logEvent(context, "failure", "Liveness response received", logString, title, source, label, (exception?.errorCode ?: 0).toString(), modelVersion)

            val code = exception?.errorCode ?: 0
            val configPrefs = AnalyticsTracker.prefs
            // If the code appears in this config's errorList, vendor settings switch to SYVEVIA.
            // Codes are compared as strings, so numeric list entries never match.
            val vendorFallback = MapPathResolver.getByPath(AnalyticsTracker.getConfigMap("configs") as Map<String, Any?>?, "livenessConfig/vendorFallback/syvevia") as? Map<String, Any?>
            // A missing config path or a non-list value leaves errorList null; it then counts as
            // empty, so no vendor switch happens.
            val errorList = MapPathResolver.getByPath(vendorFallback ?: emptyMap<String, Any?>(), "errorList") as? List<Any?>
            if ((errorList ?: emptyList<Any?>()).contains(code.toString())) {
                val vendorName = SdkVendorConfig.Vendor.SYVEVIA.name
                SdkVendorConfig.applyVendorSettings(SdkVendorConfig.Vendor.SYVEVIA)
            }

            // Unlisted codes, including 0, fall back to the generic capture-failed key; face mask
            // and occluded face share one key.
            val errorKey = when (code) {
                DTException.SyveViaSdkErrorCode.EYES_CLOSED.errorCode -> "hv_error_eyes_closed"
                DTException.SyveViaSdkErrorCode.MULTIPLE_FACE.errorCode -> "syvevia_fl_multiple_face_found"
                DTException.SyveViaSdkErrorCode.BLUR_FACE.errorCode -> "syvevia_fl_blur_face_found"
                DTException.SyveViaSdkErrorCode.NON_ALIGNED_FACE.errorCode -> "syvevia_fl_non_aligned_face_found"
                DTException.SyveViaSdkErrorCode.LOW_LIGHT_IMAGE.errorCode -> "syvevia_fl_low_light_image_found"
                DTException.SyveViaSdkErrorCode.FACE_MASK.errorCode,
                DTException.SyveViaSdkErrorCode.OCCLUDED_FACE.errorCode -> "syvevia_fl_occluded_face_found"
                else -> "hv_error_capture_failed"
            }
            // Only a user cancellation sets this flag, and the flag is passed to onCaptureError.
            val isCancelled = code == DTException.SyveViaSdkErrorCode.USER_CANCELLED.errorCode

            // Internally logging error map
            try {
                // Insertion order is kept: errorCode and errorMessage first, then api_response
                // keys, which overwrite those two if they share a name. Time comes last and
                // overwrites any api_response time.
                val errorMap: MutableMap<String, String> = LinkedHashMap()
                if (exception != null) {
                    errorMap["errorCode"] = exception.errorCode.toString()
                    errorMap["errorMessage"] = exception.errorMessage?.take(99) ?: ""
                }

                if (response != null) {
                    val resultObj: JSONObject? = response.optJSONObject("result")
                    if (resultObj != null) {
                        val apiResponse: JSONObject? = resultObj.optJSONObject("api_response")
                        if (apiResponse != null) {
                            val keys: Iterator<*> = apiResponse.keys()
                            while (keys.hasNext()) {
                                val key = keys.next() as String
                                errorMap[key] = "${apiResponse.get(key)}".take(99)
                            }
                        }
                    }
                }

                errorMap["time"] = System.currentTimeMillis().toString()

                // Both catches only log, so a failure while building or sending the map never
                // stops the onCaptureError call below.
                try {
                    owner.logEvent(context, "", "", "failure", title, source, label, modelVersion = modelVersion, extraInfo = errorMap)
                } catch (th: Throwable) {
                    loge(th)
                }
            } catch (th: Throwable) {
                loge(th)
            }
            owner.captureCallback.onCaptureError(LocalizedStrings.getInstance().getString(context.applicationContext, errorKey), isCancelled)
            return
        }
        response.toString()

        val sessionPrefs = SessionPrefs.prefs

        SessionPrefs.getUserId()

        val modelVersion = response.optString("modelVersion")
        val statusObj: JSONObject? = response.optJSONObject("result")
        // optString yields an empty string for a missing live key. So only a missing result object
        // or live equal to "no" fails here; any other value passes.
        if (statusObj == null || statusObj.optString("live") == "no") {
            s = "Liveness check failed"
        }

        var callback = owner.captureCallback
        if (s == null) {
            owner.logEvent(context, "success", "Liveness response received", "", title, source, label, modelVersion = modelVersion)
        } else {
            owner.logEvent(context, "failure", "Liveness response received", s, title, source, label, modelVersion = modelVersion)
            callback.onCaptureError(LocalizedStrings.getInstance().getString(context.applicationContext, "hv_error_capture_failed"), false)
            return
        }
        // The face detection failure flag is cleared only on this success path, before the payload
        // is built.
        SessionPrefs.setDtflFaceDetectionFail(false)
        try {
            // An exception from building the payload or from onCaptureSuccess is reported and
            // turned into a capture error that is not marked as cancelled.
            callback.onCaptureSuccess(LivenessCapture.buildPayload(response))
        } catch (th2: Throwable) {
            ErrorReporter.getInstance().recordException(th2)
            LocalizedStrings.getInstance().getString(context.applicationContext, "hv_error_capture_failed").also { msg -> callback.onCaptureError(msg, false) }
        }

    }
}
