/*
 * Forwards HyperSnapSDK document capture results to the CaptureBridge listener, either as a
 * success carrying the image URI or as an error message. After either outcome, the SDK user
 * session is ended on a background thread without being restarted.
 */
package app.kyc.belrabex

import android.content.Context
import app.bitrate.SessionPrefs
import app.bitrate.ThreadUtil
import localization.LocalizedStrings
import co.belrabex.hypersnapsdk.listeners.DocCaptureCompletionHandler
import co.belrabex.hypersnapsdk.objects.HVError
import co.belrabex.hypersnapsdk.objects.HVResponse
import org.json.JSONObject
import java.io.Serializable

class DocCaptureHandler(
    private val callback: CaptureBridge,
    private val context: Context
) : DocCaptureCompletionHandler, Serializable {

    override fun onResult(error: HVError?, hvDocsResponse: HVResponse?) {
        val hvResponse = hvDocsResponse?.apiResult
        val imageUri = hvDocsResponse?.imageURI
        // All three must be present. A response without apiResult is reported as an error even
        // when no HVError is given.
        if (error == null && hvResponse != null && imageUri != null) {
            val data = JSONObject().apply {
                put("imageUri", imageUri)
            }
            SessionPrefs.getUserId()
            callback.listener.onCaptureSuccess(data)
        } else {
            error?.errorMessage
            SessionPrefs.getUserId()
            val errorMessage = error?.errorMessage ?: context.permanentAppStringById("hv_error_capture_failed"
            )
            // Code 3 counts as cancellation, so the message is blanked and the flag is set. A null
            // error is never a cancellation and uses the localized fallback text.
            val isCancelled = error?.errorCode == 3
            callback.listener.onCaptureError(
                if (isCancelled) "" else errorMessage,
                isCancelled
            )
        }
        ThreadUtil.doAsyncWithCallback(UserSessionToggle(false), null)
    }

}

private fun Context.permanentAppStringById(key: String): String =
    LocalizedStrings.getInstance().getString(applicationContext, key)
