package kyc.aadhaar

import android.app.Activity
import android.util.Base64
import app.device.loge
import app.nortarel.WebMessageBridge
import java.io.File

/**
 * Saves the Aadhaar document that a flow received as base64 under filesDir/aadhaar, then tells
 * the flow: the web flow checks and uploads it (onRetry), the API flow closes its steps (onClose).
 */
class AadhaarFileSaveTask private constructor(
    private val activity: Activity,
    private val base64: String,
    private val fileName: String,
    private val onSaved: () -> Unit
) : Runnable {

    /** The web flow's download: the offline-KYC zip when paperless, else the masked PDF. */
    constructor(activity: Activity, base64: String, bridge: AadhaarJsBridge) : this(
        activity, base64, if (bridge.canDownload) "paperlessAadhaar.zip" else "maskedAadhaar.pdf", { bridge.listener.onRetry() }
    )

    /** The API flow's offline-KYC zip. */
    constructor(base64Zip: String, activity: Activity, bridge: WebMessageBridge) : this(
        activity, base64Zip, "paperlessAadhaar.zip", { bridge.listener.onClose() }
    )

    override fun run() {
        try {
            val dir = File(activity.filesDir, "aadhaar")
            if (!dir.exists()) dir.mkdirs()
            File(dir, fileName).writeBytes(Base64.decode(base64, Base64.DEFAULT))
        } catch (e: Exception) {
            loge(e)
        }
        onSaved()
    }
}
