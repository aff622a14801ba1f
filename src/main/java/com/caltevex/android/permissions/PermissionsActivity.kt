/*
 * Runs the permission flow. onCreate logs a display event and shows PermissionsListFragment in the
 * container. onRequestPermissionsResult counts the grant results to choose what comes next. If a
 * denied permission can no longer show a rationale, the user is sent to the app's system settings.
 * If the count equals the number requested, the activity finishes with RESULT_OK, or for one
 * matching manufacturer that asked for READ_SMS it first shows an SMS bottom sheet whose result
 * (request 20109) finishes it in onActivityResult. Otherwise PermissionsRecheckFragment takes
 * over, and performAction goes back to the list.
 */
package com.caltevex.android.permissions

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.analytics.EventLogger
import app.bitrate.SessionPrefs
import app.core.BaseActivity
import app.permission.PermissionBottomSheet
import com.caltevex.android.R
import com.caltevex.android.databinding.ActivityBaseFragmentContainerBinding
import java.util.Locale
import permissions.PermissionsFinisher
import permissions.PermissionsListFragment
import permissions.PermissionsRecheckFragment
import firebasetoken.FirebaseTokenManager
import permissionutil.PermissionUtils
import tracking.PermissionTracker
import webview.notify.NotifPermissionHelper

class PermissionsActivity : BaseActivity() {

    companion object {
        const val DEFAULT_CODE = 0
    }

    /**
     * Set by the first back press and cleared by a delayed task three seconds later; a second
     * press while it is set leaves the app.
     */
    private var backPressedOnce: Boolean = false
    override fun onPermissionsReady() {
    }

    override fun onConnectionStateChanged(isConnected: Boolean) {
    }

    /**
     * Replaces the container content without adding to the back stack, so back never returns to an
     * earlier fragment. executePendingTransactions runs the commit at once, so the new fragment is
     * attached before the caller continues.
     */
    fun replaceFragment(fragment: Fragment) {
        val fragmentManager: FragmentManager = supportFragmentManager
        fragmentManager.beginTransaction()
                .replace(R.id.fl_container_base, fragment, null)
                .disallowAddToBackStack()
                .commit()
        fragmentManager.executePendingTransactions()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the SMS permission bottom sheet
        if (requestCode == 20109) {
            // Any result code for this request ends the flow with RESULT_OK.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed()
            // finishAffinity also closes the activities below this one in the same task, not just
            // this screen.
            finishAffinity()
            return
        }
        backPressedOnce = true
        showToast(getLocalizedString("exit_message"))
        // The Handler binds to the current thread's looper. After 3000 ms the flag resets, so two
        // presses 4 s apart each show the toast again.
        Handler().postDelayed(Runnable { backPressedOnce = false }, 3000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only on recreation: a start time of 0 means none was recorded, so it is set in seconds
        // since the epoch. Failures are swallowed so onCreate still proceeds.
        if (savedInstanceState != null) {
            // Record a start time if none was set before the activity was recreated
            try {
                if (FirebaseTokenManager.sessionStartTime == 0L) {
                    FirebaseTokenManager.sessionStartTime = System.currentTimeMillis() / 1000
                }
            } catch (e: Throwable) {
            }
        }
        super.onCreate(savedInstanceState)
        ActivityBaseFragmentContainerBinding.inflate(layoutInflater).apply {
            setContentView(root)
        }

        EventLogger.logEvent(this, SessionPrefs.userId, mapOf("action" to "app_permissions", "category" to "pddb_displayed"))

        replaceFragment(PermissionsListFragment())
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Counts permissions treated as granted; it is set to -1 to mark a permanent denial and
        // stop the loop.
        var permissionGranted = 0
        // Check if all the required permissions are granted
        for (index in grantResults.indices) {
            val grantResult = grantResults[index]
            val reqPermission = permissions[index]

            // The notification permission is counted whatever its result and is handed to
            // NotifPermissionHelper instead of PermissionTracker.
            if (reqPermission == Manifest.permission.POST_NOTIFICATIONS) {
                permissionGranted++
                NotifPermissionHelper.requestPermission(this, "permission_clicked")
            } else if (grantResult == PackageManager.PERMISSION_DENIED) {
                // If the permission is denied with "Don't ask again", the user has to be redirected to settings
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(reqPermission)) {
                    // Status "2" marks a denial without a rationale. Breaking here leaves the
                    // remaining results unlogged.
                    PermissionTracker.logPermissionStatus(this, permissions[index], "2", "PermissionsActivity")
                    permissionGranted = -1
                    break
                }
                // Denied, but a rationale can still be shown: logged as "0" and not counted, which
                // leads to the recheck screen.
                PermissionTracker.logPermissionStatus(this, permissions[index], "0", "PermissionsActivity")
            } else { // permission granted
                permissionGranted++
                PermissionTracker.logPermissionStatus(this, permissions[index], "1", "PermissionsActivity")
            }
        }

        if (permissionGranted < 0) { // if any of the permission is denied with never ask again, all permissions will be redirected to settings
            // The app name is substituted into the localized redirect message.
            val message =
                String.format(getString(R.string.loc_permission_redirect_toast), PermissionUtils.getAppName(this@PermissionsActivity))
            try {
                Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
            }

            // Opens this package's system app-details page, where the user can grant permissions
            // by hand.
            startActivity(Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.fromParts("package", packageName, null)
            })
        } else if (permissions.isNotEmpty() && permissionGranted == permissions.size) {
            // Reached when the count matches, e.g. 3 requested and 3 counted. An empty permissions
            // array falls through to the recheck branch.
            EventLogger.logEvent(this, SessionPrefs.userId, mapOf("action" to "app_permissions", "category" to "permissions_given"))
            val manufacturer = Build.MANUFACTURER
            if ("xiaomi" == manufacturer.lowercase(Locale.getDefault()) && permissions.contains(Manifest.permission.READ_SMS)) {
                val permissionBottomSheet = PermissionBottomSheet(this, arrayListOf("service_sms"), 20109, PermissionsFinisher(this))
                // The sheet cannot be dismissed, so the flow goes on only through its result in
                // onActivityResult.
                permissionBottomSheet.isCancelable = false
                permissionBottomSheet.show(supportFragmentManager, "PermissionsActivity")
            } else {
                setResult(Activity.RESULT_OK)
                finish()
            }
        } else {
            // Some permission was denied but can still be asked for again: show the recheck
            // screen.
            replaceFragment(PermissionsRecheckFragment())
        }
    }

    /** The recheck screen's button (PermissionsRecheckFragment.DEFAULT_FLAG): back to the permission list. */
    fun performAction(flag: Int) {
        replaceFragment(PermissionsListFragment())
    }
}
