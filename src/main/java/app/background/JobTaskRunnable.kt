/*
 * Runs one deferred action chosen by kind, casting target and argument to the types that branch
 * needs. Kinds 0 to 6 forward an event, an info change, an enabled provider, a cancellation, a
 * file or a runnable to its receiver, or queue an AppEvent. Any other kind reports the job
 * finished to JobInfoSchedulerService. A wrong type for target or argument throws
 * ClassCastException.
 */
package app.background

import android.app.job.JobParameters
import cameracore.OutputRequest
import co.belrabex.hypersnapsdk.activities.HVRetakeActivity
import com.appsflyer.internal.AFi1kSDK
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import concurrent.ListenableResult
import events.AppEvent
import events.AppIdKey
import events.EventLogger
import events.EventQueueManager
import events.FlushReason
import events.LoggerConfig
import futures.BaseFuture
import location.LocationUpdates
import shield.CrashGuard
import work.WorkRunner
import java.io.File
import java.util.Objects
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

class JobTaskRunnable(val kind: Int, val target: Any?, val argument: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val relay = target as CaptureRequestRelay
                val event = argument as CaptureEvent
                // requireNonNull throws NullPointerException at once if the relay has no listener,
                // before any call on it.
                Objects.requireNonNull(relay.listener)
                relay.listener.onEvent(event)
            }

            1 -> {
                val listener = target as OutputRequest.InfoListener
                val info = argument as OutputRequest.Info
                listener.onInfoChanged(info)
            }

            2 -> {
                val wrapper = target as LocationUpdates.ListenerWrapper
                val provider = argument as String
                val registration = wrapper.registration
                // The provider-enabled callback is dropped when the wrapper has no registration.
                if (registration != null) {
                    registration.listener.onProviderEnabled(provider)
                }
            }

            3 -> {
                val runner = target as WorkRunner
                val future: Future<*> = argument as ListenableResult<*>
                // If the runner's result future was cancelled, the dependent future is cancelled
                // too, with interruption allowed; otherwise nothing happens.
                if (runner.resultFuture.value is BaseFuture.Cancelled) {
                    future.cancel(true)
                }
            }

            4 -> {
                HVRetakeActivity.U(target as HVRetakeActivity, argument as File)
            }

            5 -> {
                AFi1kSDK.c(target as AFi1kSDK, argument as Runnable)
            }

            6 -> {
                val appId = target as AppIdKey
                val appEvent = argument as AppEvent
                // The whole branch is skipped while CrashGuard reports the queue manager as
                // crashing. Any throwable inside goes to CrashGuard instead of propagating.
                if (!CrashGuard.isCrashing(EventQueueManager::class.java)) {
                    try {
                        val store = EventQueueManager.pendingEvents
                        // The add runs under the store's lock. An event whose appId has no batch
                        // is dropped.
                        synchronized(store) {
                            val batch = store.batchFor(appId)
                            if (batch != null) {
                                batch.add(appEvent)
                            }
                        }
                        // Unless flushes are explicit-only, the queue flushes at once when more
                        // events are pending than flushThreshold. Otherwise a single flush is
                        // scheduled 15 seconds out, and none is added if one is already pending.
                        if (EventLogger.Settings.getFlushMode() != LoggerConfig.FlushMode.EXPLICIT_ONLY &&
                            EventQueueManager.pendingEvents.eventCount() > EventQueueManager.flushThreshold
                        ) {
                            EventQueueManager.flush(FlushReason.EVENT_THRESHOLD)
                        } else if (EventQueueManager.scheduledFlush == null) {
                            EventQueueManager.scheduledFlush =
                                EventQueueManager.scheduler.schedule(EventQueueManager.flushTask, 15L, TimeUnit.SECONDS)
                        }
                    } catch (e: Throwable) {
                        CrashGuard.handle(EventQueueManager::class.java, e)
                    }
                }
            }

            else -> {
                val jobInfoSchedulerService = target as JobInfoSchedulerService
                val jobParameters = argument as JobParameters
                // Passing false means the job is not asked to be rescheduled.
                jobInfoSchedulerService.jobFinished(jobParameters, false)
            }
        }
    }
}
