package aadhaar.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.util.Base64
import android.view.View
import android.webkit.WebView
import app.bitrate.SessionPrefs
import app.config.AnalyticsTracker
import app.device.TokenStore
import com.caltevex.android.R
import com.caltevex.android.nortarel.NortarelActivity
import com.caltevex.android.start.Start
import kyc.aadhaar.AadhaarJsBridge
import kyc.KycConfig
import kyc.PNG
import kyc.onDevice
import kyc.until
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["retrofit2"])
class AadhaarWebFlowTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    @After
    fun stop() { server.shutdown(); KycConfig.clear(); SessionPrefs.uid = null }

    /** NortarelActivity as the app starts it for [title], with its script already downloaded (the OKYC API off). */
    private fun start(title: String = "maskedNortaRel", script: String = "maskedAadhaarScript.js", paperlessConfig: String? = null): NortarelActivity {
        KycConfig.set(server, "okycConfig" to mapOf("isEnabled" to 0))
        File(app.filesDir, "aadhaar/scripts").mkdirs()
        File(app.filesDir, "aadhaar/scripts/$script").writeText("window.kb=1")
        AnalyticsTracker.prefs = app.getSharedPreferences("kyc", Context.MODE_PRIVATE)
        AnalyticsTracker.prefs!!.edit().putLong("scriptCurrentVersion", 1).putLong("okycScriptCurrentVersion", 105).commit()
        Start.host()
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { versionName = "120.0.6099.43" })
        val intent = Intent(app, NortarelActivity::class.java).putExtra("documentTitle", title).putExtra("paperlessConfig", paperlessConfig)
        val activity = Robolectric.buildActivity(NortarelActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun webView(activity: NortarelActivity) = activity.findViewById<WebView>(R.id.webView_aadhaar)

    @Test
    fun thePageDeliversTheAadhaarPdfWhichIsSavedCheckedAndLeadsToThePassword() = onDevice {
        val activity = start()
        val web = shadowOf(webView(activity))
        assertEquals("https://nortarel.uidai.gov.in/#/", web.lastLoadedUrl)

        val bridge = web.getJavascriptInterface("CaltevexClient") as AadhaarJsBridge
        val pdf = ByteArray(160 * 1024) { it.toByte() } // above the 150 KB minimum
        bridge.nortaRel(Base64.encodeToString(pdf, Base64.DEFAULT))
        idle()

        assertTrue(File(app.filesDir, "aadhaar/maskedAadhaar.pdf").readBytes().contentEquals(pdf))
        assertTrue(activity.supportFragmentManager.findFragmentByTag("tag") is PdfPasswordFragment)
    }

    @Test
    fun aDeliveryThatCannotBeSavedShowsTheRetryBar() = onDevice {
        val activity = start()
        val bridge = shadowOf(webView(activity)).getJavascriptInterface("CaltevexClient") as AadhaarJsBridge
        bridge.nortaRel("not*base64")
        idle()
        val page = activity.supportFragmentManager.findFragmentByTag("tag") as AadhaarWebViewFragment
        assertEquals(View.VISIBLE, page.binding!!.group.visibility)
    }

    @Test
    fun theOverlayShowsTheCaptchaAndSendsAadhaarAndOtpToThePageUntilItSaysNotLinked() = onDevice {
        SessionPrefs.uid = "user1042" // its last two digits are within the 100 % rollout of the overlay
        val activity = start("paperlessAadhaar", "paperlessAadhaarScript.js", """{"enabled":1,"rolloutPercentage":100,"sharecodeType":1}""")
        val web = shadowOf(webView(activity))
        assertEquals("https://resident.uidai.gov.in/offline-kyc?overlayConfig=1&captchaLoadTimeout=30000", web.lastLoadedUrl)
        val bridge = web.getJavascriptInterface("CaltevexClient") as AadhaarJsBridge
        val b = (activity.supportFragmentManager.findFragmentByTag("tag") as AadhaarWebViewFragment).binding!!

        bridge.overlayCommunicator("""{"method":"img_post","callbackForAadhaarNum":"onAadhaar","callbackForOTP":"onOtp",
            "payload":{"link":"data:image/png;base64,$PNG","captchaLength":"5","callback":"onRefresh"}}""")
        idle()
        // The loader hides and the screen stays.
        assertEquals(View.GONE, b.progressLayout.visibility)
        assertEquals(View.VISIBLE, b.root.visibility)
        b.overlayOtp.aadhaarInput.setText("234123412346")
        b.overlayOtp.securityCodeInput.setText("ab3de")
        b.overlayOtp.agreeCheckBox.isChecked = true
        b.overlayOtp.submitButton.performClick()
        assertEquals("""javascript:onAadhaar({"aadharNum":"234123412346","captcha":"ab3de"})""", web.lastLoadedUrl)

        bridge.overlayCommunicator("""{"method":"switch_view","payload":{"field":"otp"}}""")
        idle()
        assertEquals(View.VISIBLE, b.overlayBottom.root.visibility)
        assertEquals(View.VISIBLE, b.root.visibility)
        b.overlayBottom.otpInput.setText("123456")
        b.overlayBottom.shareCodeInput.setText("1234")
        b.overlayBottom.submitButton.performClick()
        assertEquals("""javascript:onOtp({"otp":"123456","sharecode":"1234"})""", web.lastLoadedUrl)

        bridge.overlayCommunicator("""{"method":"mobile_not_linked","payload":{}}""")
        idle()
        assertEquals("/api/linkStatus", server.takeRequest().path)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("AadharErrorScreen") is AadhaarErrorFragment)
    }

    @Test
    fun aSavedPdfAsksForItsPasswordWhichIsSubmittedWithTheUploadedFile() = onDevice {
        server.enqueue(MockResponse().setBody("""{"contentType":"application/pdf","name":"0/m.pdf","downloadTokens":"tok1"}"""))
        server.enqueue(MockResponse().setBody("""{"code":"200"}"""))
        File(app.filesDir, "aadhaar").mkdirs()
        File(app.filesDir, "aadhaar/maskedAadhaar.pdf").writeBytes(ByteArray(160 * 1024))
        val activity = start()
        val password = activity.supportFragmentManager.findFragmentByTag("tag") as PdfPasswordFragment
        // The file is uploaded while the user types the password (in the config's format).
        assertTrue(server.takeRequest().path!!.startsWith("/storage/"))
        until("upload stored") { TokenStore.preferences!!.getString("FIRE_BASE_UPLOAD_DETAIL", null) != null }
        password.binding!!.input.setText("ABCD1234")
        assertEquals(View.VISIBLE, password.binding!!.closeIcon.visibility)
        password.binding!!.titleView.performClick()

        val submit = server.takeRequest(10, TimeUnit.SECONDS)
        assertEquals("/api/submitAadhaar", submit?.path)
        assertTrue(submit!!.body.readUtf8().contains(""""password":"ABCD1234""""))
        until("verified") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun anUploadRejectedWith464EndsTheScreenFromTheDialogsRetryKycButton() = onDevice {
        SessionPrefs.uid = "user1042"
        server.enqueue(MockResponse().setBody("""{"contentType":"application/pdf","name":"0/m.pdf","downloadTokens":"tok1"}"""))
        server.enqueue(MockResponse().setBody("""{"code":"464","message":"invalid signature"}"""))
        File(app.filesDir, "aadhaar").mkdirs()
        File(app.filesDir, "aadhaar/maskedAadhaar.pdf").writeBytes(ByteArray(160 * 1024))
        val activity = start()
        val password = activity.supportFragmentManager.findFragmentByTag("tag") as PdfPasswordFragment
        until("upload stored") { TokenStore.preferences!!.getString("FIRE_BASE_UPLOAD_DETAIL", null) != null }
        password.binding!!.input.setText("ABCD1234")
        password.binding!!.titleView.performClick()

        until("fail dialog") { ShadowDialog.getLatestDialog() is AadhaarUploadFailDialog }
        (ShadowDialog.getLatestDialog() as AadhaarUploadFailDialog).binding!!.tryAgainButton.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
