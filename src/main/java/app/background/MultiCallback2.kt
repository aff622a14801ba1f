/*
 * Adapts one target object to several callback interfaces; each method casts target to the type it
 * serves and does that type's work. The work covers finishing a capture-session start, wiring an
 * analytics connection into breadcrumb logging, making an HTTP event listener, passing on a config
 * failure, linking a future to a result sink, chaining config tasks and refreshing upload
 * metadata. Only then reads kind; every other method relies on target alone, so a target of the
 * wrong type fails with ClassCastException at the first cast.
 */
package app.background

import android.util.Log

import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.impl.SessionProcessorSurface

import com.melvetro.sync.workers.UploadWorker
import com.google.android.gms.internal.measurement.e6_2
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.perf.config.RemoteConfigManager

import analytics.AnalyticsProxy
import analytics.AnalyticsReceiver
import breadcrumbs.BreadcrumbHandler
import camera.CameraLogger
import check.Checks
import concurrent.FutureAdapter
import connector.AnalyticsConnection
import connector.ConnectionHandle
import deferred.ComponentProvider
import deferred.DeferredComponent
import events.BlockingEventLogger
import events.BreadcrumbSource
import events.OriginEventLogger
import executors.CameraExecutors
import future.CancelableFuture
import futures.FutureUtils
import remoteconfig.RemoteConfigClient
import task.Executable
import transform.Transformer

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.EventListener
import okhttp3.internal.Util

class MultiCallback2(val target: Any, val kind: Int) :
    Transformer, FutureAdapter.StateListener, Executable, DeferredComponent.Listener2, OnFailureListener,
    SuccessContinuation<Any?, Any?>, EventListener.Factory {
    /**
     * Runs once the camera session has started. The processor must be in SESSION_INITIALIZED, and
     * that comparison goes to Checks.checkState with the current state in the message. Every
     * output surface must be a SessionProcessorSurface, or the cast below throws.
     */
    override fun apply(t: Any?): Any? {
        val captureSessionProcessor = target as CaptureSessionProcessor
        val cameraSession = captureSessionProcessor.cameraSession
        val stateValid = captureSessionProcessor.state === CaptureSessionProcessor.ProcessorState.SESSION_INITIALIZED
        Checks.checkState("Invalid state state:" + captureSessionProcessor.state, stateValid)
        val surfaces: List<DeferrableSurface> = captureSessionProcessor.outputConfig.getSurfaces()
        val sessionProcessorSurfaceList = ArrayList<SessionProcessorSurface>()
        for (deferrableSurface in surfaces) {
            Checks.checkState(
                "Surface must be SessionProcessorSurface",
                deferrableSurface is SessionProcessorSurface
            )
            sessionProcessorSurfaceList.add(deferrableSurface as SessionProcessorSurface)
        }
        // The request processor is built over the checked surfaces before the session processor is
        // notified.
        captureSessionProcessor.requestProcessor = SurfaceRequestProcessor(cameraSession, sessionProcessorSurfaceList)
        CameraLogger.debug(
            "ProcessingCaptureSession",
            "== onCaptureSessinStarted (id = " + captureSessionProcessor.id + ")"
        )
        captureSessionProcessor.sessionProcessor.notifySessionStarted()
        // The state moves to ON_CAPTURE_SESSION_STARTED before any config or captures queued
        // earlier are applied.
        captureSessionProcessor.state = CaptureSessionProcessor.ProcessorState.ON_CAPTURE_SESSION_STARTED
        val pendingConfig = captureSessionProcessor.pendingSessionConfig

        if (pendingConfig != null) {
            captureSessionProcessor.applySessionConfig(pendingConfig)
        }
        if (captureSessionProcessor.pendingCaptureConfigs != null) {
            captureSessionProcessor.submitCaptureRequests(
                captureSessionProcessor.pendingCaptureConfigs!!
            )
            // Clearing the queue after submitting keeps a later pass from sending the same capture
            // configs again.
            captureSessionProcessor.pendingCaptureConfigs = null
        }
        return null
    }

    override fun onAnalyticsAvailable(eventHandler: ComponentProvider) {
        val proxy = target as AnalyticsProxy
        val logger = e6_2.c
        logger.g("AnalyticsConnector now available.")
        val connection = eventHandler.get() as AnalyticsConnection
        val originLogger = OriginEventLogger(connection)
        val receiver = AnalyticsReceiver()
        // Registration tries the "clx" origin first and falls back to "crash"; if both return a
        // null handle, the failure is logged and nothing is wired.
        var handle: ConnectionHandle? = connection.register("clx", receiver)
        if (handle == null) {
            // Level 3 is Log.DEBUG, so this first failure is logged only when debug logging is on
            // for that tag.
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d(
                    "FirebaseCrashlytics",
                    "Could not register AnalyticsConnectorListener with Crashlytics origin.",
                    null
                )
            }
            handle = connection.register("crash", receiver)
            if (handle != null) {
                Log.w(
                    "FirebaseCrashlytics",
                    "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.",
                    null
                )
            }
        }
        if (handle != null) {
            logger.g("Registered Firebase Analytics listener.")
            val breadcrumbSource = BreadcrumbSource()
            val eventLogger = BlockingEventLogger(originLogger, TimeUnit.MILLISECONDS)
            // Under the proxy's lock, the handlers queued on the proxy are copied into the new
            // breadcrumb source, and the receiver and the proxy end up sharing that one source and
            // one event logger.
            synchronized(proxy) {
                for (handler in proxy.pendingHandlers as ArrayList<BreadcrumbHandler>) {
                    breadcrumbSource.addHandler(handler)
                }
                receiver.breadcrumbSource = breadcrumbSource
                receiver.eventLogger = eventLogger
                proxy.breadcrumbSource = breadcrumbSource
                proxy.eventLogger = eventLogger
            }
        } else {
            logger.l(
                "Could not register Firebase Analytics listener; a listener is already registered.",
                null
            )
        }
    }

    override fun create(call: Call): EventListener {
        val eventListener = target as EventListener
        return Util.a(eventListener, call)
    }

    override fun onFailure(exc: Exception) {
        val manager = target as RemoteConfigManager
        RemoteConfigManager.b(manager, exc)
    }

    override fun waitForResult(state: FutureAdapter.ResultSink): String {
        val future = target as CancelableFuture
        FutureUtils.propagate(false, future, state, CameraExecutors.directExecutor())
        // The returned string only labels this wait and embeds the future's text.
        return "nonCancellationPropagating[$future]"
    }

    /**
     * The result argument is ignored in both branches.
     */
    override fun then(result: Any?): Task<Any?> {
        when (kind) {
            // kind 5 waits for both the fetched and the active cache tasks to finish, whether they
            // succeed or fail, then continues on the client's executor with a continuation built
            // from the client and both tasks.
            5 -> {
                val client = target as RemoteConfigClient
                val fetchedTask = client.fetchedCache.get()
                val activeTask = client.activeCache.get()
                val allComplete = Tasks.whenAllComplete(fetchedTask, activeTask)
                val continuation = co.belrabex.hypersnapsdk.liveness.ui.texturetracker.t_2(client, fetchedTask, activeTask)
                val executor = client.executor
                return allComplete.continueWithTask(executor, continuation) as Task<Any?>
            }
            else -> {
                // Any other kind returns an already completed task that holds target as the fetch
                // response.
                val obj = target as com.google.firebase.remoteconfig.internal.ConfigFetchHandler.FetchResponse
                val staticTable = com.google.firebase.remoteconfig.internal.ConfigFetchHandler.j
                return Tasks.forResult<Any?>(obj)
            }
        }
    }

    override fun run() {
        val worker = target as UploadWorker
        worker.updateSyncMetadata()
    }
}
