package app.dispatch

import android.hardware.camera2.CameraCaptureSession
import android.util.Pair
import androidx.camera.core.impl.d1_2
import com.facebook.GraphRequest
import com.caltevex.android.nortarel.NortarelActivity
import aadhaar.webview.NortaRelUploadFragment
import aadhaar.webview.AadhaarUploadFailDialog
import app.databinding.ActivityWebViewBinding
import tasks.ActionTask

class MultiTaskRunnable(val taskId: Int, val second: Any, val third: Any) : Runnable {
    override fun run() {
        // Each taskId fixes the types that second and third are cast to, so a mismatched pair
        // throws ClassCastException here. Ids without a branch, 4 included, load the URL.
        when (taskId) {
            0 -> {
                (second as CameraPreview).callback!!.onError2(third as String)
            }
            1 -> {
                (second as c0.f_2.c_2).a.onClosed(third as CameraCaptureSession)
            }
            2 -> {
                val request = (second as k0.z_2).f as k0.a0_2
                l0.n_2.a()
                if (!request.g) {
                    // Enforces the order named in the message: onImageCaptured() must come before
                    // onFinalResult().
                    x1.g_2.f("onImageCaptured() must be called before onFinalResult()", request.c.isDone)
                    request.a()
                    val takePictureRequest: k0.l0_2 = request.a
                    takePictureRequest.a().execute(ActionTask(3, takePictureRequest, third as i0.j0_2.h_2))
                }
            }
            3 -> {
                (second as d1_2).a.j(third as d1_2.a_2)
            }
            5 -> {
                @Suppress("UNCHECKED_CAST")
                val callbacks = second as ArrayList<Pair<GraphRequest.b_2, m8.r_2>>
                val requests = third as m8.q_2
                // Every per-request callback runs before any callback registered on the batch.
                for (pair in callbacks) {
                    pair.first.a(pair.second)
                }
                for (callback in requests.d) {
                    callback.a(requests)
                }
            }
            6 -> {
                (second as yg.d_2).d((third as yg.b_2).a, third.b)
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
