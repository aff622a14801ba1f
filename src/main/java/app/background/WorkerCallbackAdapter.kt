/*
 * Adapter implementing many callback interfaces; each override casts target to the one type that
 * interface serves, so the object must be built with a matching target. kind is read only by
 * attachCompleter, which hands the completer to a camera pre-capture request, a capture-options
 * executor, a DeferrableSurface or an OutputSurface and returns a label string. run() chooses an
 * UploadWorker's next step from its sync state, and then() copies a finished Task's outcome into a
 * TaskCompletionSource.
 */
package app.background

import android.hardware.camera2.CaptureRequest
import androidx.camera.core.CameraControl
import androidx.camera.core.impl.DeferrableSurface
import androidx.work.ListenableWorker
import app.report.log.LogReport
import app.sync.work.SyncReporter
import co.belrabex.encoder.HyperVideoListener
import co.belrabex.hypersnapsdk.liveness.ui.texturetracker.TextureFragment
import com.melvetro.sync.common.SyncUtils
import com.melvetro.sync.common.addon.AddOns
import com.melvetro.sync.common.callbacks.SyncListener
import com.melvetro.sync.common.log.Logger
import com.melvetro.sync.common.network.NetworkClient
import com.melvetro.sync.common.util.FileUtils
import com.melvetro.sync.common.util.WorkerExt
import com.melvetro.sync.workers.UploadWorker
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import components.ComponentProvider
import components.DeferredHandler
import components.NoopHandler
import crashreport.DeferredAnalytics
import futures.FutureSupport
import instrument.ReportFiles
import interop.CaptureOptions
import processing.OutputSurface
import reactive.Action
import scheduling.StoreLock
import sdkinternal.FeatureGate
import syncconfig.SyncConfig
import uploads.PendingWorkInitializer
import java.io.File
import java.util.Collections

class WorkerCallbackAdapter(val target: Any, val kind: Int) : FutureSupport.Resolver, HyperVideoListener, Action, FeatureGate.InstallListener, StoreLock.Executable, DeferredHandler, Continuation<Any?, Any?> {
    /**
     * syncRequest may still be null here. A null state never equals "FAILED", so the worker then
     * takes the token branch.
     */
    override fun run() {
        target as UploadWorker
        val state = target.syncRequest?.syncState
        Logger.logDebug(
            target.tag,
            "State $state, Upload Type ${target.storageType}"
        )
        // A failed sync past its retry limit is cleaned up, otherwise a new id token is requested
        if (state == "FAILED" && WorkerExt.isMaxAttemptCountReached(target, SyncConfig.maxAttemptCount())) {
            SyncReporter.notifySyncFailureDefault(
                target.applicationContext,
                Exception("retry_limit_reached"),
                state,
                target.syncId,
                target.userId,
                target.runAttemptCount,
                target.tag
            )
            FileUtils.deleteDirectory(target.applicationContext, target.syncId)
            AddOns.syncCleanUp(target.inputData)
            SyncReporter.syncProcessed(target.applicationContext)
            // The sync's directory and add-ons are removed before the worker's result is set to
            // failure.
            target.result.set(ListenableWorker.Result.failure())
        } else {
            target.endpointServices = NetworkClient.getInstance()
            val listener: SyncListener? = SyncUtils.getSyncListener(target.applicationContext)
            if (listener != null) {
                // With no registered listener, no token is requested and this method does not set
                // result.
                listener.getIdToken(target)
            }
        }
    }

    override fun attachCompleter(completer: FutureSupport.FutureHolder): String {
        when (kind) {
            0 -> {
                val result = target as CaptureHelper.PreCaptureTask
                val meteringControl = result.cameraControl.meteringControl
                // If metering is inactive, the completer fails at once, but isTriggered below is
                // still set in both cases.
                if (!meteringControl.isActive) {
                    completer.setException(
                        CameraControl.OperationCanceledException(
                            "Camera is not active."
                        )
                    )
                } else {
                    // Builds a capture request on the metering control's template, with
                    // CONTROL_AE_PRECAPTURE_TRIGGER set to 1 (START) and a PreCaptureCallback that
                    // holds the completer.
                    val h0Var = androidx.camera.core.impl.h0_2.a_2()
                    h0Var.c = meteringControl.templateType
                    h0Var.f = true
                    val g1Var = androidx.camera.core.impl.g1_2.L()
                    g1Var.O(CaptureOptions.optionFor(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER), 1)
                    h0Var.c(CaptureOptions(androidx.camera.core.impl.k1_2.K(g1Var)))
                    h0Var.b(PreCaptureCallback(completer))
                    meteringControl.cameraControl.submitCaptureRequests(Collections.singletonList(h0Var.d()))
                }
                result.taskState.isTriggered = true
                return "AePreCapture"
            }
            1 -> {
                val result = target as CaptureOptionsControl
                val task = CallbackTaskRunnable(1, result, completer)
                result.executor.execute(task)
                return "addCaptureRequestOptions"
            }
            2 -> {
                val result = target as DeferrableSurface
                // The close completer is stored while holding lock a, the same way the termination
                // completer is stored in CameraCallbackAdapter.
                synchronized(result.a) {
                    result.f = completer
                }
                return "DeferrableSurface-close($result)"
            }
            else -> {
                val result = target as OutputSurface
                result.closeCompleter = completer
                return "SurfaceOutputImpl close future complete"
            }
        }
    }

    override fun invoke(file: File) {
        TextureFragment.C(target as TextureFragment, file)
    }

    /**
     * Schedules each active context from the event store with the value 1 and returns null.
     */
    override fun execute(): Any? {
        val payloads = target as PendingWorkInitializer
        for (context in payloads.eventStore.loadActiveContexts()) {
            payloads.scheduler.schedule(context, 1)
        }
        return null
    }

    override fun handle(listener: ComponentProvider) {
        val capabilityDownloader = target as DeferredAnalytics
        synchronized(capabilityDownloader) {
            // While the handler is still a NoopHandler, the provider is also queued in
            // pendingProviders. The check and the add both run under this object's lock.
            if (capabilityDownloader.handler is NoopHandler) {
                capabilityDownloader.pendingProviders.add(listener)
            }
            capabilityDownloader.handler.handle(listener)
        }
    }

    override fun then(task: Task<Any?>): Any? {
        @Suppress("UNCHECKED_CAST")
        val appRequest = target as TaskCompletionSource<Any?>
        // A successful task passes on its result and a failed one passes on its exception. A task
        // with neither, such as a cancelled one, leaves the source unchanged.
        if (task.isSuccessful) {
            appRequest.setResult(task.result)
        } else if (task.exception != null) {
            appRequest.setException(task.exception!!)
        }
        return null
    }

    override fun reportFlag(enabled: Boolean) {
        val fileName = target as String
        if (enabled) {
            // When the flag is on, the report named by target is written to ReportFiles only if it
            // has both a message and a timestamp. Any Exception along the way is discarded.
            try {
                val logReport = LogReport(fileName)
                if (logReport.message != null && logReport.timestamp != null) {
                    ReportFiles.write(logReport.fileName, logReport.toString())
                }
            } catch (unused: Exception) {
            }
        }
    }
}
