package update

import android.content.Intent
import app.config.AnalyticsTracker
import android.content.pm.PackageInfo
import android.os.Looper
import com.caltevex.android.nortarel.NortarelActivity
import com.caltevex.android.start.Start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateDialogTest {
    @Test
    fun anOldSystemWebViewAsksForItsUpdateAndLaterClosesTheKycScreen() {
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply {
            packageName = "com.google.android.webview"; versionName = "55.0.2883"
        })
        // The Aadhaar script is already downloaded, so the KYC screen starts the verification at once.
        val app = RuntimeEnvironment.getApplication()
        File(app.filesDir, "aadhaar/scripts").mkdirs()
        File(app.filesDir, "aadhaar/scripts/maskedAadhaarScript.js").writeText("window.kb=1")
        AnalyticsTracker.prefs!!.edit().putLong("scriptCurrentVersion", 1).commit()
        val intent = Intent(app, NortarelActivity::class.java).putExtra("documentTitle", "maskedNortaRel")
        Start.host()
        val kyc = Robolectric.buildActivity(NortarelActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as UpdateDialog
        assertEquals("com.google.android.webview", dialog.updatePackage)
        assertEquals("Android System WebView", dialog.binding!!.actionText.text.toString())
        dialog.binding!!.iconView.performClick()
        assertTrue(kyc.isFinishing)
    }
}
