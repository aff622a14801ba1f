package app.background

import app.config.AnalyticsTracker
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.android.gms.common.GooglePlayServicesUtilLight
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.caltevex.android.webview.WebViewActivity

/**
 * Shared callback object; every callback casts [target] to the type it expects.
 */
class CallbackDispatcher(val target: Any, val opcode: Int) :
    OnSuccessListener<Any?>, OnFailureListener,
    ImageAnalysis.Analyzer {

    /**
     * The cast only checks that the target is a one-argument function. A mismatched parameter type
     * fails later, when the function runs.
     */
    override fun onSuccess(maybeData: Any?) {
        @Suppress("UNCHECKED_CAST")
        (target as (Any?) -> Any?).invoke(maybeData)
    }

    override fun onFailure(ex: Exception) {
        val activity = target as WebViewActivity
        var playServiceVersion = 0
        // If the version lookup fails, the error is swallowed and the event is still logged with
        // version 0.
        try {
            playServiceVersion = GooglePlayServicesUtilLight.getApkVersion(activity)
        } catch (ignored: Throwable) {
        }
        // Analytics errors are swallowed so the failure callback itself never throws.
        try {
            val properties = mapOf("play_service_version" to playServiceVersion)
            // The message is cut to at most 99 characters, and a null message becomes an empty
            // string.
            val message = ex.localizedMessage?.take(99) ?: ""
            AnalyticsTracker.logEvent(
                "otp_autofill",
                "sms_retrieval",
                "failure",
                message,
                eventName = "sms_retriever_failed",
                properties = properties
            )
        } catch (ignored: Throwable) {
        }
    }

    override fun analyze(frame: ImageProxy) {
        (target as ImageAnalysis.Analyzer).analyze(frame)
    }
}
