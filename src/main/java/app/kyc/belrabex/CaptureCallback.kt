package app.kyc.belrabex

import android.content.Context
import java.io.File
import kyc.data.DocInfo

/**
 * One way of capturing an image for the web app: 0 the phone's camera app, 1 the belrabex capture
 * SDK, 2 the SyveVia liveness SDK.
 */
interface CaptureCallback {
    fun vendorType(): Int

    fun launchCapture(
        context: Context,
        title: String,
        source: String,
        file: File?,
        references: String? = null,
        requiresVerification: Boolean = false,
        docInfo: DocInfo? = null
    )
}
