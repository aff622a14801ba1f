package ai.syvevia.faceclient

import ai.syvevia.faceclient.config.DTFLConfig
import ai.syvevia.faceclient.facedetection.FaceDet
import ai.syvevia.faceclient.facedetection.VisionDetRet
import ai.syvevia.faceclient.model.CameraConfigResponseModel
import ai.syvevia.faceclient.sdk.SyveViaFL
import ai.syvevia.faceclient.ui.DTFaceActivity
import ai.syvevia.faceclient.utils.CameraConfigMapper
import ai.syvevia.faceclient.utils.GlobalData
import ai.syvevia.faceclient.utils.SyveViaEnvironment
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import android.net.Uri
import android.os.Looper
import android.view.View
import app.camera.CameraFragment
import app.config.FetchResultLogger
import app.dispatch.Camera2Controller
import app.dispatch.CameraXController
import app.document.DocumentSnapshot
import app.kyc.belrabex.CaptureResultCallback
import app.kyc.belrabex.InitState
import app.kyc.belrabex.LivenessCapture
import com.caltevex.android.R
import com.caltevex.android.start.Start
import com.google.gson.Gson
import config.ConfigOptions
import config.ConfigService
import java.io.File
import java.time.Duration
import java.util.Base64
import java.util.concurrent.TimeUnit
import localization.LocalizedStrings
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import prefs.PreferenceHolder
import rest.RetrofitClient

/** The face capture as the app runs it: LivenessCapture starts the SDK and its capture screen. */
@RunWith(RobolectricTestRunner::class)
class FaceCaptureTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    private val receiver = Receiver()
    private val productionUrl = SyveViaEnvironment.PRODUCTION.baseUrl
    private val failed by lazy { LocalizedStrings.getInstance().getString(app, "hv_error_capture_failed") }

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
        PreferenceHolder.getInstance().prefs = null
        RetrofitClient.retrofit = null
        RetrofitClient.retryRetrofit = null
        server.start()
        SyveViaEnvironment.PRODUCTION.setBaseUrl(server.url("/").toString())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
    }

    @After
    fun tearDown() {
        server.shutdown()
        SyveViaEnvironment.PRODUCTION.setBaseUrl(productionUrl)
        FaceDet.faces = listOf()
        ConfigService.instance = null
    }

    /** The SDK set up with credentials (the test's, as the params library is not here), then the capture as the app starts it. */
    private fun launch(): DTFaceActivity {
        SyveViaFL.init(app, DTFLConfig().apply { syveViaEnvironment = SyveViaEnvironment.PRODUCTION }, "id", "secret")
        InitState.kycInitialized = true
        // The app's web screen starts the capture from its own activity.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        LivenessCapture(receiver).launchCapture(host, "kyc", "src", null, "ref1", false, null)
        return Robolectric.buildActivity(DTFaceActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    private fun until(seconds: Long = 10, what: () -> Boolean) {
        Start.await("timed out", Duration.ofSeconds(seconds)) { what().takeIf { it } }
    }

    private fun camera(activity: DTFaceActivity) = activity.supportFragmentManager.findFragmentById(R.id.content_area) as CameraFragment?

    @Test
    fun theScreenFetchesItsConfigAndTheUploadedCapturesVerdictReachesTheApp() {
        server.enqueue(MockResponse().setBody("""{"status":"success","result":{"camera_type":"1","http_code_retry":"503"}}"""))
        server.enqueue(MockResponse().setResponseCode(503))
        server.enqueue(MockResponse().setBody("""{"reqId":"r1","modelVersion":"m1","result":{"is_live":true,"liveness_confidence":0.9}}"""))
        val activity = launch()
        until { camera(activity) != null }
        assertEquals("/config", server.takeRequest(1, TimeUnit.SECONDS)!!.path)
        assertNotNull(app.getSharedPreferences("SYVEVIA", 0).getString("DT_LIVENESS_CONFIG_id", null))

        val image = File.createTempFile("face", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        activity.onImageURIUpdate(Uri.fromFile(image), Uri.fromFile(image))
        until { receiver.data != null || receiver.error != null }

        // The config's retry code is retried, and the second try carries the image and the sensor readings.
        server.takeRequest(1, TimeUnit.SECONDS)
        val upload = server.takeRequest(1, TimeUnit.SECONDS)!!
        assertEquals("/liveness", upload.path)
        assertEquals("Basic aWQ6c2VjcmV0", upload.getHeader("Authorization"))
        val body = JSONObject(upload.body.readUtf8())
        assertEquals("AQID", body.getString("person").trim())
        assertTrue(JSONObject(String(Base64.getMimeDecoder().decode(body.getString("sensor_data")))).has("metadata"))
        val verdict = JSONObject(receiver.data!!.getString("hvResponse"))
        assertEquals("r1", verdict.getString("reqId"))
        assertEquals("yes", verdict.getJSONObject("result").getString("live"))
        assertEquals(image.path, receiver.data!!.getString("imageUri"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutAConfigFromTheServerTheScreenRunsOnDefaultsAndBackDuringTheUploadIsTheOneResult() {
        server.enqueue(MockResponse().setResponseCode(500))
        // The upload is answered a second later, once the user has gone back.
        server.enqueue(MockResponse().setBody("""{"reqId":"r3","result":{"is_live":true}}""").setBodyDelay(1, TimeUnit.SECONDS))
        val activity = launch()
        until { camera(activity) != null }
        val image = File.createTempFile("face", ".jpg")
        activity.onImageURIUpdate(Uri.fromFile(image), Uri.fromFile(image))

        activity.onBackPressed()
        assertEquals(failed to true, receiver.error)
        assertNull(app.getSharedPreferences("SYVEVIA", 0).getString("DT_LIVENESS_CONFIG_id", null))
        server.takeRequest(1, TimeUnit.SECONDS)
        assertEquals("/liveness", server.takeRequest(1, TimeUnit.SECONDS)!!.path)
        // The upload's verdict reaches nobody: the cancel stays the one result.
        assertThrows(IllegalStateException::class.java) { until(3) { receiver.data != null || receiver.error != failed to true } }
    }

    @Test
    fun aRefusedCameraAndAFailedUploadEndTheScreenWithACaptureError() {
        server.enqueue(MockResponse().setBody("""{"status":"success","result":{"camera_type":"1"}}"""))
        server.enqueue(MockResponse().setResponseCode(500))
        val activity = launch()
        until { camera(activity) != null }
        val image = File.createTempFile("face", ".jpg")
        activity.onImageURIUpdate(Uri.fromFile(image), Uri.fromFile(image))
        until { receiver.error != null }
        assertTrue(activity.isFinishing)

        receiver.error = null
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val refused = launch()
        refused.onRequestPermissionsResult(1001, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(failed to false, receiver.error)
        assertTrue(refused.isFinishing)
    }

    @Test
    fun aCaptureWhoseImageCannotBeReadEndsTheScreenWithACaptureError() {
        server.enqueue(MockResponse().setBody("""{"status":"success","result":{"camera_type":"1"}}"""))
        val activity = launch()
        until { camera(activity) != null }
        val missing = Uri.fromFile(File(app.cacheDir, "missing.jpg"))
        activity.onImageURIUpdate(missing, missing)
        until { receiver.error != null }
        assertEquals(failed to false, receiver.error)
        assertTrue(activity.isFinishing)
        assertEquals(1, server.requestCount)
    }

    @Test
    fun cameraTypeTwoRunsTheCamera2ControllerWhichReportsThatNoCameraFacesTheUser() {
        server.enqueue(MockResponse().setBody("""{"status":"success","result":{"camera_type":"2"}}"""))
        val activity = launch()
        until { camera(activity) != null }
        val fragment = camera(activity)!!
        assertTrue(fragment.cameraController is Camera2Controller)
        assertEquals(failed to false, receiver.error)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theCameraXFeatureRunsTheCameraXControllerWhoseFailedStartReachesTheApp() {
        // Remote config turns featureset/syvevia/camerax on for every user; the server gives no config: type 3.
        ConfigService.instance = object : ConfigService() {
            override fun getDocument(path: String, key: String) = if (key != "featureset") null
                else DocumentSnapshot(key, mapOf("syvevia" to mapOf("camerax" to mapOf("isEnabled" to 1, "rolloutPercent" to 100))), "map", path)
            override fun init(context: Context, options: ConfigOptions, eventListener: FetchResultLogger) {}
            override fun fetch(path: String, callback: FetchCallback) {}
            override fun runDeferred(timeout: Long) {}
            override fun setDeferredCallback(callback: ((Long) -> Unit)?) {}
        }
        // Firebase Sessions' service is answered as the system would, for this test's longer run.
        Start.host()
        server.enqueue(MockResponse().setResponseCode(500))
        val activity = launch()
        until { camera(activity) != null }
        val fragment = camera(activity)!!
        assertTrue(fragment.cameraController is CameraXController)
        assertEquals(View.VISIBLE, fragment.previewView.visibility)
        // CameraX finds no camera here and gives up after its retries: the binder's error ends the screen.
        until(30) { receiver.error != null }
        assertEquals(failed to false, receiver.error)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFrameWithOneFittingFaceLetsTheUserCaptureAndTheCaptureIsUploaded() {
        // A config an earlier screen cached, still fresh: the screen uses it and fetches none.
        val cached = CameraConfigMapper.toLivenessConfig(CameraConfigResponseModel().apply { cameraType = "1"; captureSensorData = "no" })
        cached.expiryTimestamp = System.currentTimeMillis() + 60_000
        app.getSharedPreferences("SYVEVIA", 0).edit().putString("DT_LIVENESS_CONFIG_id", Gson().toJson(cached)).commit()
        server.enqueue(MockResponse().setBody("""{"reqId":"r2","result":{"is_live":true}}"""))
        val activity = launch()
        until { camera(activity) != null }
        val fragment = camera(activity)!!
        // One face box well inside the 50 px square the detector sees of a frame here.
        FaceDet.faces = listOf(VisionDetRet(15, 10, 35, 30))
        until { fragment.detector.faceDet != null }
        fragment.cameraListener.onFrameData(ByteArray(640 * 480 * 3 / 2))
        // The face fits: the prompt turns to "take a selfie", capture is enabled and the next frame is asked for.
        until { fragment.captureButton.isEnabled && fragment.detector.captureRequested }
        assertEquals(LocalizedStrings.getInstance().getString(app, "syvevia_fl_take_selfie"), fragment.descText.text.toString())

        fragment.captureButton.performClick()
        until { receiver.data != null || receiver.error != null }
        assertEquals("/liveness", server.takeRequest(1, TimeUnit.SECONDS)!!.path)
        assertEquals(1, server.requestCount)
        assertEquals("r2", JSONObject(receiver.data!!.getString("hvResponse")).getString("reqId"))
    }

    @Test
    fun withoutCredentialsTheSdkRefusesToStartAndTheCaptureFails() {
        // The credentials come from the native params library, which is not here: both are "".
        LivenessCapture(receiver).launchCapture(app, "kyc", "src", null, "ref1", false, null)

        assertEquals(failed to false, receiver.error)
        assertFalse(GlobalData.getInstance().isInitiated)
        assertFalse(InitState.kycInitialized)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
