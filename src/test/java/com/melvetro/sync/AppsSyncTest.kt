package com.melvetro.sync

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.provider.Settings
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.bitrate.SessionPrefs
import app.bridge.WebViewJsBridge
import com.caltevex.android.start.Start
import com.caltevex.android.webview.WebViewActivity
import com.melvetro.sync.apps.data.db.AppsDbService
import com.melvetro.sync.common.util.Constants
import com.melvetro.sync.data.db.RoomDatabaseService
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The page's apps sync (startSync, sync list "3") on the web screen, with WorkManager run by the host. */
@RunWith(RobolectricTestRunner::class)
class AppsSyncTest {
    private val server = MockWebServer()
    private val web = Start.host().let {
        syncSetUp(server)
        Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
    }
    private val bridge = shadowOf(Start.webView(web.window.decorView)).getJavascriptInterface("Android") as WebViewJsBridge
    private val events = SyncEvents()

    @After
    fun tearDown() {
        syncTearDown(server)
        SessionPrefs.uid = null
    }

    /** The page's signed-in user starts an apps sync; the host runs its work to the end. */
    private fun startAppsSync(): List<WorkInfo> {
        // Workers run on WorkManager's own threads, as on a device.
        WorkManagerTestInitHelper.initializeTestWorkManager(web.application, Configuration.Builder().build())
        listOf("com.example.notes", "com.example.maps").forEach { pkg ->
            shadowOf(web.packageManager).installPackage(PackageInfo().apply {
                packageName = pkg
                versionName = "2.0"
                applicationInfo = ApplicationInfo().apply { packageName = pkg }
            })
        }
        Settings.Secure.putString(web.contentResolver, Settings.Secure.ANDROID_ID, DEVICE_ID)
        bridge.sessionActive("""{"status":false,"uid":"1042","fbToken":"","isTestUser":false,"skipAnalytics":false}""")
        bridge.startSync("""{"source":"app","sourceId":"7","syncList":"3","triggerType":"hard"}""")
        events.register()
        return Start.await("the sync did not end", Duration.ofSeconds(40)) {
            WorkManager.getInstance(web).getWorkInfosForUniqueWork(Constants.SYNC_REQUEST_WORK).get()
                .takeIf { work -> work.size == 4 && work.all { it.state.isFinished } }
        }
    }

    @Test
    fun theInstalledAppsAreUploadedAndTheSyncInfoPosted() {
        server.enqueue(MockResponse().setBody("""{"code":200,"msg":"ok","model":{"lastSyncTime":"2024-01-02T03:04:05+0000"}}"""))
        server.enqueue(MockResponse().setBody("""{"name":"1042/appSync/f.json","downloadTokens":"tok1","size":"9"}"""))
        server.enqueue(MockResponse().setBody("""{"code":200,"msg":"ok"}"""))

        assertTrue(startAppsSync().all { it.state == WorkInfo.State.SUCCEEDED })

        val syncId = offMain { RoomDatabaseService.getInstance(web).syncRequestDao().fetchLastSyncRequest()!!.syncId }
        assertEquals("/api?deviceid=$DEVICE_ID", server.takeRequest().path)
        val upload = server.takeRequest()
        assertTrue(upload.path!!.startsWith("/storage/1042%2FappSync%2F$DEVICE_ID%2F"))
        assertEquals("Bearer token", upload.getHeader("Authorization"))
        assertTrue(upload.body.readUtf8().contains("\"pkgName\":\"com.example.maps\""))
        val info = server.takeRequest().body.readUtf8()
        assertTrue(info, info.contains("\"syncId\":\"$syncId\"") && info.contains("\"numApps\""))
        assertTrue(info, info.contains("\"deviceId\":\"$DEVICE_ID\"") && info.contains("\"appVersion\":\"2.1.7\"") &&
            info.contains("\"appVersionCode\":\"217\""))
        assertEquals(DEVICE_ID, offMain { RoomDatabaseService.getInstance(web).deviceInfoDao().fetchDeviceInfo(syncId)?.deviceId })
        assertTrue(bridge.getDeviceMetadata().contains("\"appVersion\":\"2.1.7\""))
        val apps = offMain { AppsDbService.getInstance(web).getAppInfoDao().fetchAllApps().map { it.pkgName } }
        assertTrue(apps.containsAll(listOf("com.example.notes", "com.example.maps")))
        assertEquals("SUCCESS", offMain { RoomDatabaseService.getInstance(web).syncRequestDao().getSyncState(syncId) })
        assertTrue(events.events.any { it["category"] == "upload_completed" })
    }

    @Test
    fun aServerErrorOnTheUploadEndsInTheListenersFailure() {
        server.enqueue(MockResponse().setBody("""{"code":453,"msg":"new user"}"""))
        repeat(4) { server.enqueue(MockResponse().setResponseCode(500)) }

        assertTrue(startAppsSync().any { it.state == WorkInfo.State.FAILED })

        assertEquals(5, server.requestCount)
        assertEquals("UPLOAD_FAILED", events.failures.last()["syncState"])
    }

    private companion object {
        const val DEVICE_ID = "a1b2c3d4e5f60718"
    }
}
