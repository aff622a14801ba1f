package app.kyc.belrabex

import org.json.JSONObject

/** Where a capture ends: the captured data, or a message (empty when the user cancelled). */
interface CaptureResultCallback {
    fun onCaptureSuccess(data: JSONObject)
    fun onCaptureError(errorMsg: String, isRetrypage: Boolean)
}
