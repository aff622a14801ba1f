package app.dispatch

import android.os.RemoteException
import android.util.Log

import com.caltevex.android.webview.WebViewActivity

import androidx.room.MultiInstanceInvalidationClient
import app.nortarel.WebMessageBridge

class CallbackRunnable(val second: Any, val taskId: Int) : Runnable {

    private fun one() {
        (second as CameraPreview).cameraId = second.findCameraId()
    }

    private fun two() {
        val invalidationClient = second as MultiInstanceInvalidationClient

        try {
            val service = invalidationClient.service
            if (service != null) {
                // The returned id is stored on the client and sent with later broadcasts.
                invalidationClient.clientId = service.registerCallback(
                    invalidationClient.observer,
                    invalidationClient.name
                )
                // The local observer is added only after registration succeeds, so nothing is
                // broadcast before the service knows this client.
                invalidationClient.invalidationTracker.addObserver(invalidationClient.serviceObserver)
            }
        } catch (e: RemoteException) {
            // On failure neither clientId nor the observer is set, and the client stays silent.
            Log.w("ROOM", "Cannot register multi-instance invalidation callback", e)
        }

    }

    private fun four() {
        (second as WebMessageBridge).listener.onMessage("Something went wrong")
    }

    override fun run() {
        // Ids and method names do not match: 0 runs one(). Any id above 4 shows the download
        // failure message.
        when (taskId) {
            0 -> one()
            2 -> two()
            4 -> four()
            else -> (second as WebViewActivity).showMessage((second as WebViewActivity).getLocalizedString("download_failed"))
        }
    }

}
