package com.caltevex.android.helper.browserhelper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import android.view.WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebViewClient
import app.config.RemoteConfig
import com.caltevex.android.start.Start
import kyc.KycConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import webclient.WebViewBridge
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class KbBrowserActivityTest {
    /** As the permission screen's links open it: from an activity, with type "url". */
    private fun request(url: String): Intent {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        KbBrowserActivity.Launcher.open(from, url)
        return shadowOf(from).nextStartedActivity
    }

    private fun open(url: String, closeOnError: Boolean = false): KbBrowserActivity {
        Start.host()
        val intent = request(url).putExtra("closeOnError", closeOnError)
        return Robolectric.buildActivity(KbBrowserActivity::class.java, intent).setup().get()
    }

    @Test
    fun opensTheUrlAndReturnsWhenThePageReachesTheApp() {
        val browser = open("https://bank.example/pay")
        val webView = browser.binding!!.webView
        assertEquals("https://bank.example/pay", shadowOf(webView).lastLoadedUrl)
        // The external page redirects back into the app: the browser closes with that URL.
        val back = RemoteConfig.getBaseUrl() + "done?x=1"
        shadowOf(webView).webViewClient.onPageStarted(webView, back, null)
        assertTrue(browser.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(browser).resultCode)
        assertEquals(back, shadowOf(browser).resultIntent.getStringExtra("url"))
    }

    @Test
    fun aSecurePageGetsNoPlainHttpContent() {
        val browser = open("https://bank.example/pay")
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, browser.binding!!.webView.settings.mixedContentMode)
    }

    @Test
    fun aNewRequestToTheOpenBrowserLoadsItsOwnUrl() {
        Start.host()
        val browser = Robolectric.buildActivity(KbBrowserActivity::class.java, request("https://bank.example/pay")).setup()
        browser.newIntent(request("https://bank.example/receipt"))
        assertEquals("https://bank.example/receipt", shadowOf(browser.get().binding!!.webView).lastLoadedUrl)
    }

    @Test
    fun withCloseOnErrorAFailedImageKeepsThePageAndAFailedPageClosesIt() {
        val browser = open("https://bank.example/pay", closeOnError = true)
        val webView = browser.binding!!.webView
        fun load(url: String, mainFrame: Boolean) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        shadowOf(webView).webViewClient.onReceivedError(webView, load("https://bank.example/logo.png", false), error)
        assertFalse(browser.isFinishing)
        shadowOf(webView).webViewClient.onReceivedError(webView, load("https://bank.example/pay", true), error)
        assertTrue(browser.isFinishing)
    }

    @Test
    fun aHostListedInTheSoftInputConfigGetsTheResizingKeyboard() {
        KycConfig.set(mapOf("auxWebViewConfig" to mapOf("softInputModeConfig" to mapOf("resizeEnabled" to 1, "resizeUrls" to listOf("bank.example")))))
        try {
            val browser = open("https://bank.example/pay")
            val webView = browser.binding!!.webView
            shadowOf(webView).webViewClient.onPageStarted(webView, "https://bank.example/pay?step=2", null)
            assertEquals(SOFT_INPUT_ADJUST_RESIZE, browser.window.attributes.softInputMode and SOFT_INPUT_MASK_ADJUST)
        } finally {
            KycConfig.clear()
        }
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val browser = open("https://bank.example/pay")
        browser.onBackPressed()
        assertFalse(browser.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        browser.onBackPressed() // the window has passed: a first press again
        assertFalse(browser.isFinishing)
        browser.onBackPressed()
        assertTrue(browser.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(browser).resultCode)
    }

    @Test
    fun thePageClosesItThroughItsBridge() {
        val browser = open("https://bank.example/pay")
        val bridge = shadowOf(browser.binding!!.webView).getJavascriptInterface("Android") as WebViewBridge
        assertEquals("aux", bridge.getWebviewType())
        bridge.exit()
        assertTrue(browser.isFinishing)
    }
}
