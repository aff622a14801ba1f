package com.caltevex.android.start

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import app.bridge.WebViewJsBridge
import devoptions.DisableDevOptionsDialog
import localization.LocalizedStrings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File

/** Requests the web app makes of the shell through its bridge, once the app is up. */
@RunWith(RobolectricTestRunner::class)
class WebAppRequestsTest {
    private fun <T> withWebApp(body: (Activity, WebViewJsBridge) -> T): T =
        StandInServer.fromFile(File("stubs/standin/responses.json"), 8089).use {
            LocalizedStrings.getInstance().setLanguage("en")
            val web = Start.next(Start.launch())
            Start.loadedUrl(web)
            body(web, shadowOf(Start.webView(web.window.decorView)).getJavascriptInterface("Android") as WebViewJsBridge)
        }

    private fun started(from: Activity, action: String): Intent =
        Start.await("nothing started for $action") { shadowOf(from).nextStartedActivity?.takeIf { it.action == action } }

    @Test
    fun anUpdateWithNoPlayUpdateOpensTheStorePage() = withWebApp { web, bridge ->
        val store = "https://play.google.com/store/apps/details?id=com.caltevex.android"
        // Play's update service is absent here, so the store page is the way.
        bridge.updateApp("""{"force":true,"currentVersionCode":999,"storeURL":"$store","eventData":{"action":"docs_submit"}}""")
        assertEquals(store, started(web, Intent.ACTION_VIEW).dataString)
        // A request without its event data updates all the same.
        bridge.updateApp("""{"force":true,"currentVersionCode":999,"storeURL":"$store"}""")
        assertEquals(store, started(web, Intent.ACTION_VIEW).dataString)
    }

    @Test
    fun anEmptySoftInputModeRequestLeavesTheScreenRunning() = withWebApp { web, bridge ->
        // The page calls from its own thread, so the change is posted to the UI thread.
        Thread { bridge.setSoftInputMode("") }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(web.isFinishing)
    }

    @Test
    fun theDeveloperOptionsPromptLeadsToTheDeveloperSettings() = withWebApp { web, bridge ->
        bridge.disableDeveloperOptions("""{"source":"home"}""")
        shadowOf(Looper.getMainLooper()).idle()
        val prompt = (web as androidx.fragment.app.FragmentActivity).supportFragmentManager
            .findFragmentByTag("DisableDevOptionsPrompt") as DisableDevOptionsDialog
        prompt.binding!!.continueButton.performClick()
        started(web, Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
        assertFalse(prompt.isAdded)
    }
}
