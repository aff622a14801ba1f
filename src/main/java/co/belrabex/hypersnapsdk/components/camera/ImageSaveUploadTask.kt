/*
 * Reads its three constructor values as different types depending on which method is called, so
 * callers must pass values that match the method they will invoke, or the casts throw. The
 * image-save path hands everything to the camera host's static handler, while run reads the
 * success flag to choose between scheduling the sync callback and reporting a failure.
 */
package co.belrabex.hypersnapsdk.components.camera

import android.graphics.Bitmap
import app.background.SyncCallbackHandler
import app.sync.work.SyncReporter
import co.belrabex.hypersnapsdk.helpers.SaveBitmapAsync
import com.melvetro.sync.common.data.pref.NetworkPreferences
import com.melvetro.sync.common.log.Logger
import com.melvetro.sync.workers.UploadWorker
import java.io.Serializable
import mainthread.MainScheduler
import observable.ObservableChain
import reflect.holders.BooleanRef
import reflect.holders.ObjectRef
import scheduling.IoScheduler
import tasks.Executable

// One callback class serving two roles: the image-save callback of the face preview
// and the action that finishes an upload (success flag, worker, captured exception).
class ImageSaveUploadTask(
    val preview: Any,
    val camHost: Any,
    val imagePath: Serializable?
) : SaveBitmapAsync.SaveCallBack, Executable {
    /**
     * Passes the saved path, the face bitmaps and the status unchanged to the static handler,
     * along with the three cast constructor values.
     */
    override fun onImageSaved(path: String?, faces: MutableList<Bitmap>?, status: Boolean) {
        `HVFacePreview$hvCamHost$1`.onHvCamImageSaved(
            preview as HVFacePreview,
            camHost as `HVFacePreview$hvCamHost$1`,
            imagePath as String?,
            path,
            faces,
            status
        )
    }

    override fun run() {
        val isSuccess = preview as BooleanRef
        val worker = camHost as UploadWorker
        val errorGlobalRef = imagePath as ObjectRef<Exception>

        // On success the sync callback handler runs on the IO scheduler and its results are
        // observed on the main thread; on failure the sync is reported and then finished as
        // failed.
        if (isSuccess.value) {
            Logger.logDebug("Upload File Status", "Completed");

            ObservableChain(SyncCallbackHandler(worker, 3))
                .subscribeOn(IoScheduler.scheduler)
                .observeOn(MainScheduler.mainThread())
                .subscribe()
        } else {
            Logger.logError("Upload File Status", "Failed");
            SyncReporter.notifySyncFailure(
                worker.getApplicationContext(),
                errorGlobalRef.value,
                "UPLOAD_FAILED",
                worker.syncId,
                worker.userId,
                worker.runAttemptCount,
                worker.tag,
                NetworkPreferences.getNetworkResponse()
            )

            // Skipped when syncRequest is null; the message joins the fixed failure code with the
            // worker's lastError.
            worker.syncRequest?.errorMessage = "UPLOAD_FAILED ${worker.lastError}"
            worker.finishSync(false)
        }
    }
}
