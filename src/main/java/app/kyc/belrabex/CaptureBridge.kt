package app.kyc.belrabex

import android.content.Context
import app.analytics.EventLogger
import app.bitrate.SessionPrefs
import app.bitrate.ThreadUtil
import app.device.SdkVendorConfig
import app.device.loge
import co.belrabex.hypersnapsdk.activities.HVDocsActivity
import co.belrabex.hypersnapsdk.activities.HVFaceActivity
import co.belrabex.hypersnapsdk.objects.HVDocConfig
import co.belrabex.hypersnapsdk.objects.HVFaceConfig
import java.io.File
import kyc.data.DocInfo

/**
 * The belrabex capture (vendor 1): a fresh SDK user session, then the SDK's face capture when the
 * image must be verified (liveness: the titles whose answer the app reads as a face result, or
 * requiresVerification), else its document capture. The handlers end the session and answer listener.
 */
class CaptureBridge(val listener: CaptureResultCallback) : CaptureCallback {
    override fun vendorType(): Int = 1

    override fun launchCapture(
        context: Context,
        title: String,
        source: String,
        file: File?,
        references: String?,
        requiresVerification: Boolean,
        docInfo: DocInfo?
    ) {
        ThreadUtil.doAsyncWithCallback(UserSessionToggle(true), null)
        if (requiresVerification || title in faceTitles) {
            reportEvent(context, "started", "Liveness Started", "", title, source, references)
            HVFaceActivity.start(context, HVFaceConfig(), FaceCaptureHandler(this, context, title, source, references))
        } else {
            HVDocsActivity.start(context, HVDocConfig(), DocCaptureHandler(this, context))
        }
    }

    companion object {
        private val faceTitles = setOf("selfie", "esign", "pd_selfie", "edLoan_selfie", "edProfile_selfie")
    }

    fun reportEvent(
        context: Context,
        status: String?,
        comment: String?,
        label: String?,
        docTitle: String?,
        source: String?,
        requestId: String?
    ) {
        reportFailure(context, status, comment, label, docTitle, source, requestId, null)
    }

    fun reportFailure(
        context: Context,
        status: String?,
        comment: String?,
        label: String?,
        docTitle: String?,
        source: String?,
        requestId: String?,
        code: String?
    ) {
        try {
            val info = mutableMapOf<String, Any?>(
                "action" to "liveness",
                "vendor" to "belrabex",
                "liveness_status" to status,
                "comment" to comment,
                "label" to label,
                "docTitle" to docTitle,
                "source" to source,
                "sessionId" to SdkVendorConfig.generateSessionId(false)
            ).apply {
                requestId?.let { put("transactionId", it) }
                code?.let { put("code", it) }
            }
            EventLogger.logEvent(context, SessionPrefs.userId, info)
        } catch (e: Throwable) {
            loge(e)
        }
    }
}
