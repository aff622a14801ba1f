package permissionutil

import android.Manifest
import android.app.Activity
import android.content.Context
import androidx.core.app.ActivityCompat

/**
 * Runtime permission requests of WebViewActivity; the answers come back to its
 * onRequestPermissionsResult under the request code given (10101 for the SMS permission).
 */
object PermissionUtils {

    fun requestPermissions(permissions: List<String>, requestCode: Int, activity: Activity) {
        ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), requestCode)
    }

    fun requestSmsPermission(activity: Activity) {
        requestPermissions(listOf(Manifest.permission.READ_SMS), 10101, activity)
    }

    /** The app's name as the launcher shows it, for the "allow it in Settings" toast. */
    fun getAppName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()
}
