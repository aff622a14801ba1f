/*
 * Listener for the notification PermissionPromptSheet and in-app update callback for a
 * WebViewActivity. Confirm opens the system notification settings for this app. Cancel hands
 * control back to NotifPermissionHelper.requestPermission, which counts the request and answers
 * the page. When an update cannot be done in the app, an event is logged and the store URL is
 * opened. When one has been downloaded, an indefinite snackbar offers a reload action.
 */
package webview.notify

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import app.device.loge
import app.analytics.EventLogger
import app.bitrate.SessionPrefs
import app.permission.ActionClickListener
import com.google.android.material.snackbar.Snackbar
import com.caltevex.android.webview.WebViewActivity
import inappupdate.InAppUpdateCallback
import json.JsonUtils
import permissions.ConfirmationListener

/**
 * Notification permission prompt and in-app update callbacks for [WebViewActivity].
 */
class WebViewNotifCallback(
    val activity: WebViewActivity,
) : ConfirmationListener, InAppUpdateCallback {

    override fun onConfirm() {
        try {
            val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS").apply {
                // The extra tells the settings screen which app's notification settings to show.
                putExtra("android.provider.extra.APP_PACKAGE", activity.packageName)
            }
            NotifPermissionHelper.logPermissionEvent(activity, "permission_settings_requested")
            // SETTINGS_RESULT_CODE serves as the request code for the returned result.
            activity.startActivityForResult(intent, SETTINGS_RESULT_CODE)
        } catch (th: Throwable) {
            // silent
        }
    }

    override fun onCancel() {
        // redirectOnExhaust was cleared before the sheet was shown, so this records the request
        // and calls the page back instead of reopening the sheet.
        NotifPermissionHelper.requestPermission(activity, "permission_prompt_closed")
    }

    override fun onUpdateUnavailable() {
        val update = activity.updateInfo
        val playStoreUrl = update.storeUrl
        try {
            val eventData = update.eventData
            try {
                // Copies the update's event data and overwrites source, user_app_version and
                // appType. A failure here still lets the store page open.
                val eventParams = JsonUtils.toMap(eventData).toMutableMap()
                eventParams["source"] = "play_store"
                eventParams["user_app_version"] = "2.1.7"
                eventParams["appType"] = "android"
                EventLogger.logEvent(
                    activity,
                    SessionPrefs.getUserId(),
                    eventParams
                )
            } catch (e: Exception) {
                // silent
            }
            // A failure to open the store URL is logged through loge.
            activity.startActivity(Intent("android.intent.action.VIEW", Uri.parse(playStoreUrl)))
        } catch (e: Exception) {
            loge(e)
        }
    }

    override fun onUpdateDownloaded() {
        // LENGTH_INDEFINITE keeps the message shown until it is dismissed or its action is used.
        val snackbar = Snackbar.make(activity.findViewById<View>(android.R.id.content), activity.getLocalizedText("update_downloaded"), Snackbar.LENGTH_INDEFINITE)
        val actionText = activity.getLocalizedString("reload")
        val actionListener = ActionClickListener(activity, 1)
        // Show the reload action only when there is a label for it.
        if (!TextUtils.isEmpty(actionText)) {
            snackbar.setAction(actionText, actionListener)
        } else {
            snackbar.setAction(null, null)
        }
        snackbar.show()
    }

    companion object {
        const val SETTINGS_RESULT_CODE = 38
    }
}
