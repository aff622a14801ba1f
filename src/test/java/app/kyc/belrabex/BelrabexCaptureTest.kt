package app.kyc.belrabex

import android.Manifest
import android.os.Looper
import app.bitrate.SessionPrefs
import app.bridge.WebViewJsBridge
import com.caltevex.android.start.Start
import com.caltevex.android.webview.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BelrabexCaptureTest {
    @After
    fun clear() { SessionPrefs.uid = null }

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
}
