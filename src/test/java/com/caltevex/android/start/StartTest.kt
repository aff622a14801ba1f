package com.caltevex.android.start

import app.bridge.WebViewJsBridge
import android.os.Looper
import com.caltevex.android.language.LanguageActivity
import com.caltevex.android.webview.WebViewActivity
import languagelist.LanguageAdapter
import localization.LocalizedStrings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val server = StandInServer.fromFile(File("stubs/standin/responses.json"), 8089)

    @After
    fun stop() = server.close()

    @Test
    fun aFreshInstallPicksALanguageThenOpensTheWebApp() {
        val language = Start.next(Start.launch()) as LanguageActivity
        assertEquals(2, language.binding!!.recyclerView.adapter!!.itemCount)
        // The user taps the Hindi row, then the continue button.
        val list = language.binding!!.recyclerView
        val hindi = language.languageItems.indexOfFirst { it.languageKey == "hi" }
        list.scrollToPosition(hindi)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        (list.findViewHolderForAdapterPosition(hindi) as LanguageAdapter.ViewHolder).binding.errorLayout.performClick()
        language.binding!!.actionButton.performClick()

        val web = Start.next(language) as WebViewActivity
        assertEquals("hi", LocalizedStrings.getInstance().getSelectedLanguage())
        assertTrue(Start.loadedUrl(web).startsWith("http://localhost:8089/app/"))
    }

    @Test
    fun aStoredLanguageGoesStraightToTheWebAppWithTheBridgeAsAndroid() {
        LocalizedStrings.getInstance().setLanguage("en")
        val web = Start.next(Start.launch()) as WebViewActivity
        assertTrue(Start.loadedUrl(web).startsWith("http://localhost:8089/app/"))
        val bridge = shadowOf(Start.webView(web.window.decorView)).getJavascriptInterface("Android")
        assertTrue(bridge is WebViewJsBridge)
    }
}
