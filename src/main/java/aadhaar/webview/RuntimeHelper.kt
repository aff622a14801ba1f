/*
 * Implements four unrelated callback interfaces with no shared state. apply converts stored work
 * rows into WorkInfo values, and extract reads the app's target SDK as a string. onCompleted
 * registers an app-events settings callback when a feature check reports enabled, and then turns a
 * remote-config fetch response into an already completed task.
 */
package aadhaar.webview

import android.content.Context

import androidx.work.Data

import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler

import appevents.AppEventsFeature
import appevents.AppEventsSettingsCallback
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import mapping.Mapper
import platforminfo.LibraryVersionComponent
import sdkinternal.AppSettingsManager
import sdkinternal.FeatureManager
import work.WorkInfo
import workmodel.WorkSpec

import java.util.UUID

class RuntimeHelper : Mapper<List<WorkSpec.WorkInfoPojo>?, List<WorkInfo>?>,
    FeatureManager.Callback,
    LibraryVersionComponent.VersionExtractor,
    SuccessContinuation<ConfigFetchHandler.FetchResponse, Void?> {

    override fun apply(states: List<WorkSpec.WorkInfoPojo>?): List<WorkInfo>? {
        // A null list maps to null; each row becomes one WorkInfo, with its tags copied into a new
        // HashSet.
        return states?.map { state ->
            val progress = if (state.progress.isNotEmpty()) state.progress[0] else Data.EMPTY
            WorkInfo(
                UUID.fromString(state.id),
                state.state,
                HashSet(state.tags),
                state.output,
                progress,
                state.runAttemptCount,
                state.generation,
                state.constraints,
                state.initialDelay,
                if (state.intervalDuration != 0L) {
                    WorkInfo.PeriodicityInfo(state.intervalDuration, state.flexDuration)
                } else {
                    null
                },
                if (state.state == WorkInfo.State.ENQUEUED) {
                    WorkSpec.calculateNextRunTime(
                        state.state == WorkInfo.State.ENQUEUED && state.runAttemptCount > 0,
                        state.runAttemptCount,
                        state.backoffPolicy,
                        state.backoffDelayDuration,
                        state.lastEnqueueTime,
                        state.periodCount,
                        state.intervalDuration != 0L,
                        state.initialDelay,
                        state.flexDuration,
                        state.intervalDuration,
                        state.nextScheduleTimeOverride
                    )
                } else {
                    Long.MAX_VALUE
                },
                state.stopReason
            )
        }
    }

    override fun extract(context: Context): String {
        // Returns an empty string when no application info is available; a target of 34 gives
        // "34".
        return context.getApplicationInfo()?.targetSdkVersion?.toString() ?: ""
    }

    override fun onCompleted(enabled: Boolean) {
        if (enabled) {
            // Skipped when CrashShieldHandler has marked AppEventsFeature as crashing; a throwable
            // during registration goes to that handler instead of propagating.
            if (!CrashShieldHandler.isObjectCrashing(AppEventsFeature::class.java)) {
                try {
                    // Register for app settings updates and trigger a load
                    val callback = AppEventsSettingsCallback()
                    AppSettingsManager.callbacks.add(callback)
                    AppSettingsManager.loadAsync()
                } catch (e: Throwable) {
                    CrashShieldHandler.handleThrowable(e, AppEventsFeature::class.java)
                }
            }
        }
    }

    /**
     * The fetch response is ignored; the returned task is already complete with a null result.
     */
    override fun then(response: ConfigFetchHandler.FetchResponse?): Task<Void?> {
        return Tasks.forResult(null)
    }
}
