package app.dispatch

import com.caltevex.android.webview.WebViewActivity

import app.nortarel.WebMessageBridge

class CallbackRunnable(val second: Any, val taskId: Int) : Runnable {

    private fun one() {
        (second as CameraPreview).cameraId = second.findCameraId()
    }

    private fun four() {
        (second as WebMessageBridge).listener.onMessage("Something went wrong")
    }

    override fun run() {
        // Ids and method names do not match: 0 runs one(). Any other id than 0 and 4 shows the
        // download failure message.
        when (taskId) {
            0 -> one()
            4 -> four()
            else -> (second as WebViewActivity).showMessage((second as WebViewActivity).getLocalizedString("download_failed"))
        }
    }

}
