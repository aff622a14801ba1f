package app.bridge

import android.os.Looper
import com.caltevex.android.start.Start
import com.caltevex.android.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The page's calls on the bridge, one job each, on a WebViewActivity as the program builds it. */
@RunWith(RobolectricTestRunner::class)
class BridgeJobsTest {
    private val activity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
    private val bridge = WebViewJsBridge(activity)

    /** The last script the activity sent to its WebView. */
    private fun sentJs(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(Start.webView(activity.window.decorView)).lastLoadedUrl
    }

    @Test
    fun audioModeIsSetAndReadBack() {
        assertEquals("200", bridge.setAudioMode("""{"audioMode":3}"""))
        assertEquals("3", bridge.getAudioMode())
    }

    @Test
    fun deviceInfoIsJson() {
        assertTrue(bridge.getDeviceInfo(), bridge.getDeviceInfo().startsWith("{"))
    }
}
