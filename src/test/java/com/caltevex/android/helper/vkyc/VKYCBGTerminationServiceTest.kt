package com.caltevex.android.helper.vkyc

import android.content.Context
import android.content.Intent
import app.bitrate.SessionPrefs
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VKYCBGTerminationServiceTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        SessionPrefs.prefs = RuntimeEnvironment.getApplication().getSharedPreferences("vkyc_test", Context.MODE_PRIVATE)
        SessionPrefs.prefs!!.edit().clear().commit()
    }

    @After
    fun tearDown() {
        VKYCBGTerminationService.apiUrl = ""
        VKYCBGTerminationService.sleepTime = 0L
        server.shutdown()
    }

    @Test
    fun taskRemovalCallsTheRegisteredUrlAndStops() {
        server.enqueue(MockResponse())
        val intent = Intent().putExtra("url", server.url("/vkyc/terminate").toString()).putExtra("sleepTime", 1L)
        val controller = Robolectric.buildService(VKYCBGTerminationService::class.java, intent).create().startCommand(0, 1)

        controller.get().onTaskRemoved(null)

        assertEquals("/vkyc/terminate", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
    }

    @Test
    fun withNoUrlNothingIsSent() {
        val controller = Robolectric.buildService(VKYCBGTerminationService::class.java, Intent()).create().startCommand(0, 1)

        controller.get().onTaskRemoved(null)

        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        assertEquals(0, server.requestCount)
    }
}
