package app.kyc.belrabex

import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import androidx.core.content.FileProvider
import app.analytics.EventLogger
import app.bitrate.SessionPrefs
import app.core.BaseActivity
import app.device.loge
import com.caltevex.android.webview.WebViewView
import java.io.File
import kotlin.Pair
import kyc.data.DocInfo

class ImageCaptureHandler : CaptureCallback {
    override fun vendorType(): Int = 0

    override fun launchCapture(context: Context, title: String, source: String, file: File?, fileName: String?, fileDir: Boolean, docInfo: DocInfo?) {
        // Contexts other than BaseActivity are ignored.
        if (context !is BaseActivity) return
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // These grant read and write URI permission, so the camera app can write to the output file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // With no camera app installed, this returns without logging.
        if (intent.resolveActivity(context.packageManager) == null) return
        try {
            val eventData = mapOf(
                Pair<String, String>("action", "upload_doc"),
                Pair<String, String>("label", "capture_started"),
                Pair("docTitle", title),
                Pair("category", title),
            )
            val prefs = SessionPrefs.prefs
            // A null file throws here, so capture never starts; the error is recorded and the
            // capture reported as failed.
            intent.putExtra("output", FileProvider.getUriForFile(context, "com.caltevex.android.fileprovider", file!!))
            // The result must be handled under request code 22.
            context.startActivityForResult(intent, 22)
            EventLogger.logEvent(context, SessionPrefs.getUserId(), eventData)
        } catch (e: Throwable) {
            loge(e)
            (context as? WebViewView)?.onCaptureFailed("", false)
        }
    }
}
