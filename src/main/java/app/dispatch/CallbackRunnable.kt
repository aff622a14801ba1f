/*
 * Picks one action by taskId and casts second to the type that action needs, so a mismatched
 * object throws ClassCastException when the runnable runs.
 */
package app.dispatch

import com.caltevex.android.webview.WebViewActivity

import app.nortarel.WebMessageBridge

class CallbackRunnable(val second: Any, val taskId: Int) : Runnable {

    /**
     * Writes the result of findCameraId back onto the same preview.
     */
    private fun updateCameraId() {
        (second as CameraPreview).cameraId = second.findCameraId()
    }

    private fun sendErrorMessage() {
        (second as WebMessageBridge).listener.onMessage("Something went wrong")
    }

    override fun run() {
        // Any other id than 0 and 4 shows the download failure message.
        when (taskId) {
            0 -> updateCameraId()
            4 -> sendErrorMessage()
            else -> (second as WebViewActivity).showMessage(second.getLocalizedString("download_failed"))
        }
    }

}
