package com.caltevex.android.start

import app.bridge.WebViewJsBridge
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.webkit.WebSettings
import com.caltevex.android.language.LanguageActivity
import com.caltevex.android.splash.SplashActivity
import com.caltevex.android.webview.WebViewActivity
import languagelist.LanguageAdapter
import localization.LocalizedStrings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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
        // A secure page's plain-HTTP content is not loaded.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, Start.webView(web.window.decorView)!!.settings.mixedContentMode)
    }

    @Test
    fun aLinkAndSharedTextOpenTheAppAndReachTheWebApp() {
        LocalizedStrings.getInstance().setLanguage("en")
        Start.host()
        val app = RuntimeEnvironment.getApplication()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://caltevex.example/dl?kb=referrer&id=42"))
        val text = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "See https://caltevex.example/x")
        for ((intent, flag) in listOf(link to "deeplinkcontent=true", text to "shareContent=true")) {
            // Routed as the system routes it: to the activity the package manager resolves.
            val target = app.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)!!.activityInfo
            assertEquals(SplashActivity::class.java.name, target.name)
            val splash = Robolectric.buildActivity(SplashActivity::class.java, intent.setClassName(app, target.name)).setup().get()
            assertTrue(Start.loadedUrl(Start.next(splash)).contains(flag))
        }
    }

    @Test
    fun aLinkThatReachesTheOpenSplashScreenReachesTheWebApp() {
        LocalizedStrings.getInstance().setLanguage("en")
        Start.host()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
        splash.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://caltevex.example/dl?kb=referrer&id=42")))
        assertTrue(Start.loadedUrl(Start.next(splash.get())).contains("deeplinkcontent=true"))
    }
}
