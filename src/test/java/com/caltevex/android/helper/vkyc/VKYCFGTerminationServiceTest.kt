package com.caltevex.android.helper.vkyc

import android.app.Application
import android.content.Context
import app.background.MultiTaskRunnable2
import app.bitrate.SessionPrefs
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VKYCFGTerminationServiceTest {
    @Test
    fun startedWithUrlAndSleepItShowsItsNotificationAndCallsTheUrlOnTaskRemoval() {
        val app: Application = RuntimeEnvironment.getApplication()
        val server = MockWebServer()
        SessionPrefs.prefs = app.getSharedPreferences("vkyc_fg_test", Context.MODE_PRIVATE)
        server.enqueue(MockResponse())
        val url = server.url("/vkyc/terminate").toString()
        // As the VKYC controller starts it while the web app is in front.
        MultiTaskRunnable2(7, app, url).run()
        val intent = shadowOf(app).nextStartedService
        assertEquals(url, intent.getStringExtra("url"))
        assertTrue(intent.getLongExtra("sleepTime", 0L) > 0L)

        val service = Robolectric.buildService(VKYCFGTerminationService::class.java, intent).create().startCommand(0, 1).get()
        assertTrue(VKYCFGTerminationService.serviceRunning)
        assertEquals(url, VKYCFGTerminationService.apiUrl)
        assertEquals(252, shadowOf(service).lastForegroundNotificationId)
        assertEquals("vkyc_service_default", shadowOf(service).lastForegroundNotification.channelId)

        service.onTaskRemoved(null)
        assertEquals("/vkyc/terminate", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
        assertTrue(shadowOf(service).isForegroundStopped)
        assertTrue(shadowOf(service).isStoppedBySelf)
        service.onDestroy()
        assertFalse(VKYCFGTerminationService.serviceRunning)
        server.shutdown()
    }
}
