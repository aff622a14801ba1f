package app.device

import android.Manifest
import android.app.Activity
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionHelperTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun permissionScreenAsksForItsListedPermissionsAndNotifications() {
        PermissionHelper.requestPermissions(activity)

        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(
            listOf(Manifest.permission.READ_SMS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS),
            request.requestedPermissions.toList()
        )
    }

    @Test
    fun serviceSmsSheetOpensTheAppSettingsForResult20109() {
        PermissionHelper.requestPermission(activity)

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(20109, started.requestCode)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.action)
        assertEquals("package:" + activity.packageName, started.intent.dataString)
    }
}
