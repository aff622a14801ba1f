package app.device

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil
import app.permissions.PermissionLabels
import app.databinding.NoInternetLayoutBinding
import com.caltevex.android.R

object PermissionHelper {

    /** A screen that the no-network notice answers: recheck (retry) or back out (cancel). */
    interface DialogListener {
        fun onRetry2()
        fun onCancel()
        fun onPositive() = onRetry2()
    }

    /**
     * The permission that only the app's settings page grants (the SMS sheet's action): opens that
     * page; coming back arrives in onActivityResult under 20109.
     */
    fun requestPermission(activity: Activity) {
        val intent = android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = android.net.Uri.fromParts("package", activity.packageName, null)
        activity.startActivityForResult(intent, 20109)
    }

    /**
     * Full-screen no-network notice: its recheck button dismisses it and retries; backing out of
     * it cancels.
     */
    fun showNoNetworkDialog(activity: Activity, listener: DialogListener) {
        val dialog = Dialog(activity, R.style.ThemeDialogFullScreen)
        val binding = DataBindingUtil.inflate<NoInternetLayoutBinding>(activity.layoutInflater, R.layout.no_internet_layout, null, false)
        dialog.setContentView(binding.root)
        binding.recheckButton.setOnClickListener {
            dialog.dismiss()
            listener.onRetry2()
        }
        dialog.setOnCancelListener { listener.onCancel() }
        dialog.show()
    }

    /**
     * The permission screen's full request: every Android permission it lists and, from API 33,
     * notifications. The answers come back to the activity's onRequestPermissionsResult.
     */
    fun requestPermissions(activity: Activity) {
        val permissions = PermissionLabels.labels.keys.filter { it.startsWith("android.permission.") }.toMutableList()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS)
        }
        ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), 0)
    }

    /**
     * The maker's own permission screen for this app (MIUI's permission editor, where Xiaomi keeps
     * permissions such as service SMS), or the app's details page where that screen is missing.
     */
    fun openManufacturerSettings(activity: Activity) {
        try {
            activity.startActivity(
                Intent("miui.intent.action.APP_PERM_EDITOR")
                    .setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
                    .putExtra("extra_pkgname", activity.packageName)
            )
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            )
        }
    }
}
