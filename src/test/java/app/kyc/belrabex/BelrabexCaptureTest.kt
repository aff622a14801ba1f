package app.kyc.belrabex

import android.Manifest
import android.os.Looper
import app.bitrate.SessionPrefs
import app.bridge.WebViewJsBridge
import ai.syvevia.faceclient.utils.SyveViaEnvironment
import app.config.AnalyticsTracker
import co.belrabex.hypersnapsdk.activities.HVDocsActivity
import co.belrabex.hypersnapsdk.activities.HVFaceActivity
import co.belrabex.hypersnapsdk.objects.HVResponse
import com.caltevex.android.start.Start
import com.caltevex.android.webview.WebViewActivity
import kyc.KycConfig
import kyc.onDevice
import kyc.until
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["retrofit2"])
class BelrabexCaptureTest {
    private val server = MockWebServer()
    private val productionUrl = SyveViaEnvironment.PRODUCTION.baseUrl

    @After
    fun clear() {
        SessionPrefs.uid = null; HVFaceActivity.capture = null; HVDocsActivity.capture = null; KycConfig.clear()
        server.shutdown(); SyveViaEnvironment.PRODUCTION.setBaseUrl(productionUrl)
    }

    @Test
    fun aDocumentCaptureGoesToTheHyperSnapScreenWhoseAnswerReachesThePage() {
        SessionPrefs.uid = "user1042" // its last two digits are within the belrabex rollout
        Start.host()
        val web = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        shadowOf(web.application).grantPermissions(Manifest.permission.CAMERA)
        val webView = Start.webView(web.window.decorView)!!
        val bridge = shadowOf(webView).getJavascriptInterface("Android") as WebViewJsBridge

        // The page asks for a PAN card picture; the SDK's screen (the stand-in) answers with its error.
        bridge.uploadDoc("""{"uid":"u1","firebaseToken":"t","docTitle":"pan","docSource":"profile","callback":"onUpload"}""")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("belrabex", web.getBean().captureVendor)
        assertEquals("javascript:onUpload()", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun aSelfieTakenByTheDocumentScreenIsUploadedThoughItHasNoLivenessAnswer() = onDevice {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                MockResponse().setBody("""{"contentType":"image/jpeg","name":"u1/selfie.jpeg","downloadTokens":"tok1"}""")
        }
        SessionPrefs.uid = "user1042"
        KycConfig.set(server)
        Start.host()
        val web = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        shadowOf(web.application).grantPermissions(Manifest.permission.CAMERA)
        val webView = Start.webView(web.window.decorView)!!
        val bridge = shadowOf(webView).getJavascriptInterface("Android") as WebViewJsBridge
        // The SDK's document screen (the stand-in) answers with the picture alone.
        val selfie = File(web.filesDir, "selfie.jpeg").apply { writeBytes(ByteArray(2048)) }
        HVDocsActivity.capture = HVResponse(JSONObject("{}"), selfie.path, JSONObject("{}"))

        bridge.uploadDoc("""{"uid":"u1","firebaseToken":"t","docTitle":"selfie","docSource":"profile","callback":"onUpload"}""")
        until("answered") { shadowOf(webView).lastLoadedUrl?.startsWith("javascript:onUpload(") == true }

        assertTrue(shadowOf(webView).lastLoadedUrl!!.startsWith("""javascript:onUpload({"status":"success","code":"200""""))
    }

    @Test
    fun aBelrabexLivenessRequestTakesTheSdksFaceCaptureWhoseSelfieIsUploadedAndAnsweredToThePage() = onDevice {
        // The storage and the face SDK's config server (the start's prefetch asks it) answer alike.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                MockResponse().setBody("""{"contentType":"image/jpeg","name":"u1/selfie.jpeg","downloadTokens":"tok1"}""")
        }
        SyveViaEnvironment.PRODUCTION.setBaseUrl(server.url("/").toString())
        KycConfig.set(server)
        Start.host()
        AnalyticsTracker.liveFlag.value = true // the config fetched (the start's splash screen waits for it)
        val web = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        shadowOf(web.application).grantPermissions(Manifest.permission.CAMERA)
        val webView = Start.webView(web.window.decorView)!!
        val bridge = shadowOf(webView).getJavascriptInterface("Android") as WebViewJsBridge
        // The SDK's face screen (the stand-in) answers with this capture: a live face.
        val selfie = File(web.filesDir, "selfie.jpeg").apply { writeBytes(ByteArray(2048)) }
        HVFaceActivity.capture = HVResponse(JSONObject("""{"result":{"live":"yes"}}"""), selfie.path, JSONObject("""{"x-signature":"s1"}"""))

        bridge.uploadDoc("""{"uid":"u1","firebaseToken":"t","docTitle":"selfie","docVendor":"belrabex","isLiveness":true,"callback":"onUpload"}""")
        until("answered") { shadowOf(webView).lastLoadedUrl?.startsWith("javascript:onUpload(") == true }

        assertEquals("belrabex", web.getBean().captureVendor)
        assertTrue(shadowOf(webView).lastLoadedUrl!!.startsWith("""javascript:onUpload({"status":"success","code":"200""""))
        assertTrue(List(server.requestCount) { server.takeRequest().path!! }.any { it.startsWith("/storage/document?") && "docTitle=selfie_" in it })
    }
}
