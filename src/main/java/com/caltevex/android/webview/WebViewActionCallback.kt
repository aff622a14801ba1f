/*
 * Routes a permission dialog's outcome for the web view activity, using the request code fixed at
 * construction.
 */
package com.caltevex.android.webview

import app.device.PermissionHelper
import permissions.PermissionsCallback

class WebViewActionCallback(private val requestCode: Int, private val activity: WebViewActivity) : PermissionsCallback {
    /**
     * When finished, 10109 reports a denied video-KYC permission, 10106 loads a blank page and
     * 20109 dismisses the alternate dialog; any other code does nothing.
     */
    override fun finishWithResult() {
        val requestCode = requestCode
        if (requestCode != 10109) {
            if (requestCode == 10106) {
                activity.loadBlankPage()
            } else if (requestCode == 20109) {
                val dialog = activity.permissionCallbackAlt
                dialog?.dismiss()
            }
        } else {
            activity.sendVideoKycPermissionResult(false)
        }
    }

    /**
     * Uses the code passed in, not the stored one, to rerun the matching permission check or
     * request.
     */
    override fun onItemAction(requestCode: Int) {
        if (requestCode != 10109) {
            if (requestCode == 10106) {
                activity.checkCameraPermission()
            } else if (requestCode == 20109) {
                PermissionHelper.requestPermission(activity)
            }
        } else {
            activity.checkVideoKycPermissions()
        }
    }
}
