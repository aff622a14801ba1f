/*
 * Checks for a Play in-app update from an activity and routes the results to a callback.
 * startUpdate records the event data and callback, then on API 21 and above asks the
 * AppUpdateManager for update info. Its completion goes to a TaskCallback built with this manager.
 * The listener field is shared with InAppUpdateStateListener, so startUpdate must run before
 * download states arrive.
 */
package inappupdate

import app.device.loge
import android.app.Activity
import android.os.Build
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import kyc.data.UpdateInfo
import tasks2.TaskCallback
import webview.notify.WebViewNotifCallback

class InAppUpdateManager(val activity: Activity) {

    var eventData: String? = null
    val appUpdateManager: AppUpdateManager
    var listener: InAppUpdateCallback? = null

    init {
        appUpdateManager = AppUpdateManagerFactory.create(activity.applicationContext ?: activity)
    }

    fun startUpdate(
        inAppUpdate: UpdateInfo,
        onGoogleInAppUpdateCallback: WebViewNotifCallback
    ) {
        // listener is stored here because InAppUpdateStateListener reports downloads through
        // manager.listener.
        eventData = inAppUpdate.eventData
        listener = onGoogleInAppUpdateCallback
        // Below API 21 the update service is never queried.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            onGoogleInAppUpdateCallback.onUpdateUnavailable()
            return
        }
        try {
            appUpdateManager.appUpdateInfo.addOnCompleteListener(
                TaskCallback(3, inAppUpdate, this)
            )
        } catch (e: Exception) {
            // A throw from getAppUpdateInfo() or addOnCompleteListener still ends with onUpdateUnavailable.
            loge(e)
            listener?.onUpdateUnavailable()
        }
    }
}
