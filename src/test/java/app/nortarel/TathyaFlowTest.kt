package app.nortarel

import android.app.Activity
import android.content.Intent
import android.view.View
import app.bitrate.SessionPrefs
import com.caltevex.android.nortarel.NortarelActivity
import com.caltevex.android.start.Start
import kyc.KycConfig
import kyc.PNG
import kyc.onDevice
import kyc.until
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.ConcurrentHashMap

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["retrofit2"])
class TathyaFlowTest {
    private val app = RuntimeEnvironment.getApplication()
    private val bodies = ConcurrentHashMap<String, String>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!.substringBefore('?')
                bodies[path] = request.body.readUtf8()
                return MockResponse().setBody(when (path) {
                    "/okyc/getCaptcha" -> """{"code":"200","msg":"ok","model":{"imageBase64":"$PNG","captchaTxnId":"t1","codeVerifier":"v1","cookieValue":"c1"}}"""
                    "/okyc/submitAadhaar" -> """{"code":"200","msg":"ok","model":{"transactionId":"tx1","fwdp":"f1"}}"""
                    "/okyc/submitOtp" -> """{"code":"200","msg":"ok","model":{"base64Zip":"UEsFBgAAAAAAAAAAAAAAAAAAAAAAAA=="}}"""
                    else -> """{"code":"200"}"""
                })
            }
        }
    }

    @After
    fun stop() { server.shutdown(); KycConfig.clear(); SessionPrefs.uid = null }

    @Test
    fun captchaAadhaarAndOtpGoToTheOkycApiAndTheZipIsSavedAndUploaded() = onDevice {
        KycConfig.set(server)
        SessionPrefs.uid = "user1042" // its last two digits are within the 100 % rollout of the overlay
        Start.host()
        val intent = Intent(app, NortarelActivity::class.java).putExtra("documentTitle", "paperlessAadhaar")
            .putExtra("paperlessConfig", """{"enabled":1,"rolloutPercentage":100,"sharecodeType":1}""")
        val activity = Robolectric.buildActivity(NortarelActivity::class.java, intent).setup().get()
        val b = (activity.supportFragmentManager.apply { executePendingTransactions() }.findFragmentByTag("tag") as AadhaarWebViewFragment).binding!!
        until("captcha shown") { b.overlayOtp.aadhaarImage.drawable != null }
        assertEquals(View.VISIBLE, b.root.visibility) // the loader hides, not the screen

        b.overlayOtp.aadhaarInput.setText("234123412346")
        b.overlayOtp.securityCodeInput.setText("ab3de") // RemoteConfig's captcha length 5
        b.overlayOtp.agreeCheckBox.isChecked = true
        b.overlayOtp.submitButton.performClick()
        until("OTP step") { b.overlayBottom.root.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, b.root.visibility)
        assertTrue(bodies["/okyc/submitAadhaar"]!!.contains(""""uid":"234123412346","uniqueId":"user1042","captcha":"ab3de""""))

        b.overlayBottom.otpInput.setText("123456")
        b.overlayBottom.shareCodeInput.setText("1234")
        b.overlayBottom.submitButton.performClick()
        // The zip is saved, uploaded to storage and submitted with the share code; the app's API says 200.
        until("verified") { activity.isFinishing }
        assertEquals("""{"otp":"123456","shareCode":"1234","transactionId":"tx1","codeVerifier":"v1","fwdp":"f1"}""", bodies["/okyc/submitOtp"])
        assertTrue(bodies["/storage/"]!!.contains("filename=\"paperlessAadhaar.zip\""))
        assertTrue(bodies["/api/submitAadhaar"]!!.contains(""""password":"1234""""))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
