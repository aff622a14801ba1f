/*
 * Runs one of two click actions chosen by the integer action. Action 0 casts target to
 * PermissionBottomSheet, reports the denial and dismisses the sheet. Any other action casts target
 * to WebViewActivity and calls completeUpdate on its helper's appUpdateManager, logging any
 * exception.
 */
package app.permission

import android.view.View
import app.device.loge
import com.caltevex.android.webview.WebViewActivity

/**
 * Click listener shared by the permission sheet's close button (action 0)
 * and [WebViewActivity] (any other action).
 */
class ActionClickListener(
    val target: Any,
    val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // Each cast throws ClassCastException if target is not the type its action
                // expects.
                val sheet = target as PermissionBottomSheet
                sheet.denyListener?.finishWithResult()
                sheet.dismiss()
            }
            else -> {
                val activity = target as WebViewActivity
                val networkHelper = activity.networkHelper
                // With no networkHelper the click does nothing.
                if (networkHelper != null) {
                    try {
                        networkHelper.appUpdateManager.completeUpdate()
                    } catch (e: Exception) {
                        loge(e)
                    }
                }
            }
        }
    }
}
