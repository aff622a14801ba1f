/*
 * Decides how to react when a request for update information finishes. It tells the in-app update
 * manager's listener that an update is unavailable or already downloaded, or it starts the update
 * flow. Starting the flow also registers a state listener on the same update manager and then logs
 * an analytics event built from the manager's event data.
 */
package tasks2

import app.analytics.EventLogger
import android.content.IntentSender
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateOptions
import inappupdate.InAppUpdateManager
import inappupdate.InAppUpdateStateListener
import json.JsonUtils
import kyc.data.UpdateInfo
import app.bitrate.SessionPrefs
import app.reporting.ErrorReporter
import app.device.loge

/**
 * onComplete ignores kind and casts first and second to its own types.
 */
class TaskCallback(
    val kind: Int,
    val first: Any,
    val second: Any,
) : OnCompleteListener<AppUpdateInfo> {
    override fun onComplete(task: Task<AppUpdateInfo>) {
        val appUpdateInfo = first as UpdateInfo
        val manager = second as InAppUpdateManager
        // The listener is called on every path except when the update flow starts successfully. A
        // failed task and a null result both end in onUpdateUnavailable.
        if (task.isSuccessful) {
            val info = task.result as AppUpdateInfo?
            if (info != null && (info.updateAvailability() == 2 || info.updateAvailability() == 3)) {
                // Example: a required version code of 120 and an offered code of 118 reports no
                // update, while an offered code of 120 or higher starts the flow.
                if (info.availableVersionCode() < appUpdateInfo.versionCode) {
                    // The offered version is older than the required one, so it is handled as no update
                    manager.listener?.onUpdateUnavailable()
                } else {
                    try {
                        // A mandatory update passes 1 to the options; any other update passes 0.
                        val updateType = if (appUpdateInfo.mandatory) 1 else 0
                        manager.appUpdateManager.startUpdateFlow(info, manager.activity, AppUpdateOptions.defaultOptions(updateType))
                        // Registered only after startUpdateFlow returns without throwing.
                        manager.appUpdateManager.registerListener(InAppUpdateStateListener(manager))
                    } catch (e : IntentSender.SendIntentException)
                    {
                        ErrorReporter.getInstance().recordException(e)
                        manager.listener?.onUpdateUnavailable()
                        // Returning here skips the analytics event below, so that event is logged
                        // only for flows that started.
                        return
                    } catch (e : Exception)
                    {
                        loge(e)
                        manager.listener?.onUpdateUnavailable()
                        return
                    }

                    // Any exception in this block, including the one raised for a null map, is
                    // caught and ignored, so logging cannot undo the started flow.
                    try {
                        // Log that the in-app update flow was started
                        val messages = JsonUtils.toMap(
                            manager.eventData
                        )
                        val commonMessage = mutableMapOf<String, String>()
                        commonMessage.putAll(messages!!)
                        // These fixed keys are written after putAll, so they override any keys of
                        // the same name from the event data.
                        commonMessage["source"] = "play_api"
                        val brandedAppVersion = "2.1.7"
                        commonMessage["user_app_version"] = brandedAppVersion
                        commonMessage["appType"] = "android"
                        EventLogger.logEvent(manager.activity, SessionPrefs.getUserId(), commonMessage)
                    }
                    catch (e : java.lang.Exception) {

                    }
                }
            } else if (info?.installStatus() == 11) {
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
}
