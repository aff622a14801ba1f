/*
 * Implements PermissionsCallback over a PermissionsActivity, closing it with RESULT_OK or asking
 * for permissions.
 */
package permissions

import android.app.Activity
import com.caltevex.android.permissions.PermissionsActivity
import app.device.PermissionHelper

class PermissionsFinisher(val activity: PermissionsActivity) : PermissionsCallback {

    override fun finishWithResult() {
        // The result is set before finish() so the caller receives RESULT_OK.
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    override fun onItemAction(position: Int) {
        // Position is ignored, so every row triggers the same request.
        PermissionHelper.requestPermissions(activity)
    }

}
