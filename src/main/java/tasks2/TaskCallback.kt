package tasks2

import app.analytics.EventLogger
import android.content.IntentSender
import appupdate.AppUpdateDetails
import chain.FutureCallbacks
import chain.FutureChain
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.ReferrerDetails
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import executors.CameraExecutors
import futures.FutureSupport
import inappupdate.InAppUpdateManager
import inappupdate.InAppUpdateStateListener
import java.util.concurrent.atomic.AtomicReference
import json.JsonUtils
import kyc.data.UpdateInfo
import listeners.SuccessCallback
import app.bitrate.SessionPrefs
import referrer.InstallReferrerHandler
import app.reporting.ErrorReporter

/**
 * kind only selects the attach branch. onComplete and onSuccess ignore it and cast first and
 * second to their own types.
 */
class TaskCallback(
    val kind: Int,
    val first: Any,
    val second: Any,
) : FutureSupport.StateListener,
    SuccessCallback<Any>,
    OnCompleteListener<Any> {
    override fun attach(completer: FutureSupport.FutureHolder<Any>): String = when (kind) {
        // For kind 0, first receives the completer and second is the tag prefix. For example,
        // "upload" gives "upload-status".
        0 -> {
            (first as AtomicReference<FutureSupport.FutureHolder<Any>?>).set(completer)
            "${second as String}-status"
        }
    
        else -> {
            val provider = first as androidx.camera.lifecycle.d_2
            val cameraX =
                second as Refreshable
    
            synchronized(provider.a) {
                val future = FutureChain.from(provider.c)
                    .transform(
                        androidx.camera.lifecycle.b_2(cameraX),
                        CameraExecutors.executor(),
                    )
                val callback = androidx.camera.lifecycle.c_2(cameraX, completer)
                val executor = CameraExecutors.executor()
                // The callback that receives the completer runs on the camera executor once the
                // transformed future finishes.
                future.addListener(FutureCallbacks.CallbackListener(future, callback), executor)
                "ProcessCameraProvider-initializeCameraX"
            }
        }
    }

    override fun onComplete(task: Task<Any>) {
        val appUpdateInfo = first as UpdateInfo
        val manager = second as InAppUpdateManager
        if (task.isSuccessful) {
            val info = task.result as AppUpdateDetails?
            if (info != null && (info.availability == 2 || info.availability == 3)) {
                // Equal codes still start the flow; only a strictly lower available code counts as
                // no update. For example, required 120 and available 120 starts the flow.
                if (info.availableVersionCode < appUpdateInfo.versionCode) {
                    // The offered version is older than the required one, so it is handled as no update
                    manager.listener?.onUpdateUnavailable()
                } else {
                    try {
                        val updateType = if (appUpdateInfo.mandatory) 1 else 0
                        manager.appUpdateManager.startUpdateFlow(info, updateType, manager.activity)
                        // The state listener is registered only if startUpdateFlow returned
                        // without throwing.
                        manager.appUpdateManager.registerListener(InAppUpdateStateListener(manager))
                    } catch (e : IntentSender.SendIntentException)
                    {
                        // Both failure paths report unavailability and return before the start
                        // event is logged.
                        ErrorReporter.getInstance().recordException(e)
                        manager.listener?.onUpdateUnavailable()
                        return
                    } catch (e : Exception)
                    {
                        androidx.appcompat.widget.d2_2.e(e, "e", e)
                        manager.listener?.onUpdateUnavailable()
                        return
                    }

                    try {
                        // Log that the in-app update flow was started
                        val messages = JsonUtils.toMap(
                            manager.eventData
                        )
                        val commonMessage = mutableMapOf<String, String>()
                        // A null map throws here and is swallowed by the catch below, so the event
                        // is not logged but the flow continues.
                        commonMessage.putAll(messages!!)
                        // These keys are written after putAll, so they override any keys with the
                        // same name from eventData.
                        commonMessage["source"] = "play_api"
                        val brandedAppVersion = "2.1.7"
                        commonMessage["user_app_version"] = brandedAppVersion
                        commonMessage["appType"] = "android"
                        EventLogger.logEvent(manager.activity, SessionPrefs.getUserId(), commonMessage)
                    }
                    catch (e : java.lang.Exception) {

                    }
                }
            } else if (info?.installStatus == 11) {
                // The update has already been downloaded
                manager.listener?.onUpdateDownloaded()
            } else {
                // No update info, or no update available
                manager.listener?.onUpdateUnavailable()
            }
        } else {
            // Fetching the update info failed
            manager.listener?.onUpdateUnavailable()
        }
    }

    override fun onSuccess(result: Any?) {
        val installReferrerClass = first as InstallReferrerHandler
        val installReferrerClient =
            second as InstallReferrerClient
        // The cast is outside the try, so a result that is not ReferrerDetails throws to the
        // caller.
        val response = result as ReferrerDetails
        val coreState =
            installReferrerClass.coreState
        // Only a NullPointerException is caught; any other exception propagates.
        try {
            val referrerUrl =
                response.installReferrer
            coreState.metaData.apply {
                referrerClickTime = response.referrerClickTimestampSeconds
                installBeginTime = response.installBeginTimestampSeconds
            }
            coreState.analyticsManager.pushInstallReferrer(referrerUrl)
            // The flag is set only after the referrer was pushed. On a NullPointerException it is
            // reset to false and the client connection is closed.
            coreState.metaData.installReferrerSet = true
            coreState.config.b()
            com.clevertap.android.sdk.b_2.e(
                coreState.config.a,
                "Install Referrer data set [Referrer URL-$referrerUrl]",
            )
        } catch (e: NullPointerException) {
            coreState.config.b()
            com.clevertap.android.sdk.b_2.e(
                coreState.config.a,
                "Install referrer client null pointer exception caused by Google Play Install Referrer library - ${e.message}",
            )
            installReferrerClient.endConnection()
            coreState.metaData.installReferrerSet = false
        }
    }
}
