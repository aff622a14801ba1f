package aadhaar.webview

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.util.Base64
import android.webkit.WebView
import app.config.AnalyticsTracker
import com.caltevex.android.R
import com.caltevex.android.nortarel.NortarelActivity
import kyc.aadhaar.AadhaarJsBridge
import kyc.KycConfig
import kyc.onDevice
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["retrofit2"])
class AadhaarWebFlowTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    @After
    fun stop() { server.shutdown(); KycConfig.clear() }

    /** NortarelActivity as the app starts it for [title], with its script already downloaded. */
    private fun start(title: String = "maskedNortaRel"): NortarelActivity {
        val urls = mapOf("apiBaseUrl" to server.url("/api/").toString(), "firebaseStorageUrl" to server.url("/storage/").toString())
        KycConfig.set(mapOf("urls" to urls, KycConfig.blocked("maskednortarel_download_success")))
        File(app.filesDir, "aadhaar/scripts").mkdirs()
        File(app.filesDir, "aadhaar/scripts/maskedAadhaarScript.js").writeText("window.kb=1")
        AnalyticsTracker.prefs = app.getSharedPreferences("kyc", Context.MODE_PRIVATE)
        AnalyticsTracker.prefs!!.edit().putLong("scriptCurrentVersion", 1).commit()
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { versionName = "120.0.6099.43" })
        val activity = Robolectric.buildActivity(NortarelActivity::class.java,
            Intent(app, NortarelActivity::class.java).putExtra("documentTitle", title)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun webView(activity: NortarelActivity) = activity.findViewById<WebView>(R.id.webView_aadhaar)

    @Test
    fun thePageDeliversTheAadhaarPdfWhichIsSavedCheckedAndLeadsToThePassword() = onDevice {
        val activity = start()
        val web = shadowOf(webView(activity))
        assertEquals("https://nortarel.uidai.gov.in/#/", web.lastLoadedUrl)

        val bridge = web.getJavascriptInterface("CaltevexClient") as AadhaarJsBridge
        val pdf = ByteArray(160 * 1024) { it.toByte() } // above the 150 KB minimum
        bridge.nortaRel(Base64.encodeToString(pdf, Base64.DEFAULT))
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(File(app.filesDir, "aadhaar/maskedAadhaar.pdf").readBytes().contentEquals(pdf))
        assertTrue(activity.supportFragmentManager.findFragmentByTag("tag") is PdfPasswordFragment)
    }
}
