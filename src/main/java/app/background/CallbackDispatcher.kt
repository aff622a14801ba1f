package app.background

import app.config.AnalyticsTracker
import cameracore.AnalysisUseCase
import cameracore.ImageFrame
import co.belrabex.encoder.HyperVideoLowStorageExceptionListener
import co.belrabex.hypersnapsdk.liveness.ui.texturetracker.TextureFragment
import com.melvetro.sync.workers.CheckWorker
import com.melvetro.sync.workers.UploadWorker
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.caltevex.android.webview.WebViewActivity
import futures.FutureSupport
import app.async.RequestSupport
import work.Executable

/**
 * Shared callback object; every callback casts [target] to the type it expects,
 * and [opcode] only selects the branch taken by [run].
 */
class CallbackDispatcher(val target: Any, val opcode: Int) :
    Executable, OnSuccessListener<Any?>, OnFailureListener,
    OnCompleteListener<Any?>, FutureSupport.StateListener,
    AnalysisUseCase.Analyzer, FrameProcessor.ResultListener,
    HyperVideoLowStorageExceptionListener {

    /**
     * Opcode 5 is handled as a CheckWorker target. Any other opcode falls through to the
     * UploadWorker branch, so an unknown opcode fails with a ClassCastException unless the target
     * is an UploadWorker.
     */
    override fun run() {
        when (opcode) {
            5 -> {
                // CheckWorker: put a failed sync request back into the pending state
                val w = target as CheckWorker
                val syncRequest = w.database.syncRequestDao().getSyncReqEntity(w.syncId)
                // The fetched row is stored on the worker before the state check, so the worker
                // sees it even when no reset happens, including a null when the row is missing.
                w.syncRequest = syncRequest
                // Only a FAILED request is reset. A missing row or any other state is left
                // unchanged.
                if (syncRequest != null && syncRequest.syncState == "FAILED") {
                    w.database.syncRequestDao().setSyncState(w.syncId, "PENDING")
                }
            }
            else -> {
                // UploadWorker: mark the prepared upload as synced
                val w = target as UploadWorker
                val prepareInfo = w.prepareInfo
                // With no prepared info there is nothing to mark, so no update is written.
                if (prepareInfo != null) {
                    prepareInfo.status = "SYNC_COMPLETED"
                    w.database.prepareInfoDao().update(prepareInfo)
                }
            }
        }
    }

    override fun invoke() {
        TextureFragment.D(target as TextureFragment)
    }

    /**
     * The cast only checks that the target is a one-argument function. A mismatched parameter type
     * fails later, when the function runs.
     */
    override fun onSuccess(maybeData: Any?) {
        @Suppress("UNCHECKED_CAST")
        (target as (Any?) -> Any?).invoke(maybeData)
    }

    override fun onFailure(ex: Exception) {
        val activity = target as WebViewActivity
        var playServiceVersion = 0
        // If the version lookup fails, the error is swallowed and the event is still logged with
        // version 0.
        try {
            playServiceVersion = com.google.android.gms.common.e_2.getApkVersion(activity)
        } catch (ignored: Throwable) {
        }
        // Analytics errors are swallowed so the failure callback itself never throws.
        try {
            val properties = mapOf("play_service_version" to playServiceVersion)
            // The message is cut to at most 99 characters, and a null message becomes an empty
            // string.
            val message = ex.localizedMessage?.take(99) ?: ""
            AnalyticsTracker.logEvent(
                "otp_autofill",
                "sms_retrieval",
                "failure",
                message,
                eventName = "sms_retriever_failed",
                properties = properties
            )
        } catch (ignored: Throwable) {
        }
    }

    override fun onComplete(task: Task<Any?>) {
        (target as com.google.firebase.messaging.i0_2.a_2).b.trySetResult(null)
    }

    override fun analyze(frame: ImageFrame) {
        (target as AnalysisUseCase.Analyzer).analyze(frame)
    }

    override fun attachCompleter(completer: FutureSupport.FutureHolder): String {
        val s = target as RequestSupport.ActionTarget
        s.completer = completer
        // This hash belongs to the action target, not to the completer.
        return "SettableFuture hashCode: ${s.hashCode()}"
    }

    override fun onClosed() {
    }
}
