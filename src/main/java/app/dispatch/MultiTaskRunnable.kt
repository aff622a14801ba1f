package app.dispatch

import com.caltevex.android.nortarel.NortarelActivity
import aadhaar.webview.NortaRelUploadFragment
import aadhaar.webview.AadhaarUploadFailDialog
import app.databinding.ActivityWebViewBinding

class MultiTaskRunnable(val taskId: Int, val second: Any, val third: Any) : Runnable {
    override fun run() {
        // Each taskId fixes the types that second and third are cast to, so a mismatched pair
        // throws ClassCastException here. Ids without a branch load the URL.
        when (taskId) {
            0 -> {
                (second as CameraPreview).callback!!.onError2(third as String)
            }
            7 -> {
                AadhaarUploadFailDialog(
                    second as NortarelActivity, false, NortaRelUploadFragment.CancelRetryListener(
                        third as NortaRelUploadFragment))
                    .show()
            }
            else -> (second as ActivityWebViewBinding).webBrowser.loadUrl(third as String)
        }
    }

}
