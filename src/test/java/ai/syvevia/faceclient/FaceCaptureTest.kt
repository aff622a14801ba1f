package ai.syvevia.faceclient

import ai.syvevia.faceclient.utils.GlobalData
import app.kyc.belrabex.CaptureResultCallback
import app.kyc.belrabex.InitState
import app.kyc.belrabex.LivenessCapture
import localization.LocalizedStrings
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The face capture as the app runs it: LivenessCapture starts the SDK and its capture screen. */
@RunWith(RobolectricTestRunner::class)
class FaceCaptureTest {
    private val app = RuntimeEnvironment.getApplication()

    private class Receiver : CaptureResultCallback {
        var data: JSONObject? = null
        var error: Pair<String, Boolean>? = null
        override fun onCaptureSuccess(data: JSONObject) { this.data = data }
        override fun onCaptureError(errorMsg: String, isRetrypage: Boolean) { error = errorMsg to isRetrypage }
    }

    @Before
    fun setUp() {
        InitState.kycInitialized = false
        GlobalData.getInstance().isInitiated = false
    }

    @Test
    fun withoutCredentialsTheSdkRefusesToStartAndTheCaptureFails() {
        // The credentials come from the native params library, which is not here: both are "".
        val receiver = Receiver()
        LivenessCapture(receiver).launchCapture(app, "kyc", "src", null, "ref1", false, null)

        assertEquals(LocalizedStrings.getInstance().getString(app, "hv_error_capture_failed") to false, receiver.error)
        assertFalse(GlobalData.getInstance().isInitiated)
        assertFalse(InitState.kycInitialized)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
