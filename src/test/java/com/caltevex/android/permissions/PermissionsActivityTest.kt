package com.caltevex.android.permissions

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.provider.Settings
import com.caltevex.android.R
import com.caltevex.android.start.Start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import permissions.PermissionsListFragment
import permissions.PermissionsRecheckFragment

@RunWith(RobolectricTestRunner::class)
class PermissionsActivityTest {
    private val granted = PackageManager.PERMISSION_GRANTED
    private val denied = PackageManager.PERMISSION_DENIED

    private fun askAll(screen: PermissionsActivity): Array<String> {
        val list = screen.supportFragmentManager.findFragmentById(R.id.fl_container_base) as PermissionsListFragment
        list.binding!!.secondaryButton.performClick()
        return shadowOf(screen).lastRequestedPermission.requestedPermissions
    }

    @Test
    fun listsTheMissingPermissionsAndReturnsOkOnceAllAreGranted() {
        val screen = Start.host().let { Robolectric.buildActivity(PermissionsActivity::class.java).setup().get() }
        val list = screen.supportFragmentManager.findFragmentById(R.id.fl_container_base) as PermissionsListFragment
        assertTrue(list.binding!!.recyclerView.adapter!!.itemCount > 0)
        val asked = askAll(screen)
        assertTrue(Manifest.permission.READ_SMS in asked)
        // An interrupted request answers with no permissions: nothing is granted yet.
        screen.onRequestPermissionsResult(0, arrayOf(), IntArray(0))
        assertFalse(screen.isFinishing)
        screen.onRequestPermissionsResult(0, asked, IntArray(asked.size) { granted })
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun aDenialAsksAgainAndAPermanentOneOpensTheAppSettings() {
        val screen = Start.host().let { Robolectric.buildActivity(PermissionsActivity::class.java).setup().get() }
        val asked = askAll(screen)
        asked.forEach { shadowOf(screen.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        screen.onRequestPermissionsResult(0, asked, IntArray(asked.size) { denied })
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.fl_container_base) is PermissionsRecheckFragment)

        asked.forEach { shadowOf(screen.packageManager).setShouldShowRequestPermissionRationale(it, false) }
        screen.onRequestPermissionsResult(0, asked, IntArray(asked.size) { denied })
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).nextStartedActivity.action)
    }
}
