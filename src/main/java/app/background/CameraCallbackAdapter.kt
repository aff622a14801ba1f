/*
 * Adapter that serves as several callback interfaces at once: each override casts target to the
 * one type that interface needs and forwards the call to it. kind matters only in attachCompleter,
 * where it picks which object receives the completer. The other methods ignore kind, so a caller
 * must pair each target with the interface it will be called through, or the cast throws
 * ClassCastException.
 */
package app.background

import android.hardware.camera2.CameraCharacteristics
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.view.PreviewView
import app.callbacks.CharacteristicsCompat
import app.callbacks2.CharacteristicsReader
import captureoptions.CaptureOptionsControl
import com.appsflyer.internal.AFb1vSDK
import com.appsflyer.internal.AFf1iSDK
import com.appsflyer.internal.AFf1lSDK
import com.melvetro.sync.workers.UploadWorker
import functions.Mapper
import futures.FutureSupport
import reactive.Action

class CameraCallbackAdapter(val target: Any, val kind: Int) : CharacteristicsReader, FutureSupport.Resolver, Mapper<Void?, Void?>, AFf1iSDK, Action {
    override fun onRemoteConfigUpdateFinished(aFf1lSDK: AFf1lSDK?) {
        AFb1vSDK.c(target as AFb1vSDK, aFf1lSDK)
    }

    // Loads the sync request and its stored data for the worker's sync id
    override fun run() {
        val worker = target as UploadWorker
        worker.syncRequest = worker.database.syncRequestDao().getSyncReqEntity(worker.syncId)
        worker.prepareInfo = worker.database.prepareInfoDao().getData(worker.syncId)
    }

    override fun apply(input: Void?): Void? {
        val result = target as androidx.camera.view.PreviewStreamStateObserver
        result.updatePreviewStreamState(PreviewView.StreamState.STREAMING)
        return null
    }

    override fun readCharacteristic(key: CameraCharacteristics.Key<*>): Any? {
        return (target as CharacteristicsCompat).get(key)
    }

    override fun attachCompleter(completer: FutureSupport.FutureHolder): String {
        // Kind 2 queues a ControlTask on the control's executor and then falls through to return
        // "clearCaptureRequestOptions". Kind 1 and any other kind return their own labels.
        when (kind) {
            2 -> {
                val result = target as CaptureOptionsControl
                val task = ControlTask(1, result, completer)
                result.executor.execute(task)
            }
            1 -> {
                val result = target as CaptureHelper.TorchTask
                result.cameraControl.torchControl.enableTorch(completer, true)
                return "TorchOn"
            }
            else -> {
                val result = target as DeferrableSurface
                // The termination completer is stored in d while holding the surface's lock object
                // a, so the write is serialized with other code that locks a.
                synchronized(result.a) {
                    result.d = completer
                }
                return "DeferrableSurface-termination($result)"
            }
        }
        return "clearCaptureRequestOptions"
    }
}
