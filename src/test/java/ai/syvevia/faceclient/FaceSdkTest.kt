package ai.syvevia.faceclient

import ai.syvevia.faceclient.config.DTFLConfig
import ai.syvevia.faceclient.config.LivenessConfig
import ai.syvevia.faceclient.exception.DTException
import ai.syvevia.faceclient.model.CameraConfigResponseModel
import ai.syvevia.faceclient.model.FLFMRequestModel
import ai.syvevia.faceclient.sdk.SyveViaFL
import ai.syvevia.faceclient.utils.CameraConfigMapper
import ai.syvevia.faceclient.utils.GlobalData
import ai.syvevia.faceclient.utils.SyveViaEnvironment
import app.dispatch.CameraController
import callback.ApiCallback
import com.google.gson.Gson
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.PreferenceHolder
import rest.ApiService
import rest.RetrofitClient
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FaceSdkTest {
    private val server = MockWebServer()

    /** Records what the upload hands back to the capture screen. */
    private class Receiver : CameraController() {
        val done = CountDownLatch(1)
        var result: JSONObject? = null
        var status: String? = null
        override fun open() {}
        override fun release() {}
        override fun resume() {}
        override fun pause() {}
        override fun stop() {}
        override fun onResult(jsonObject: JSONObject, success: Boolean) { result = jsonObject; done.countDown() }
        override fun onStatus(status: String) { this.status = status; done.countDown() }
    }

    @Before
    fun setUp() {
        server.start()
        SyveViaEnvironment.UAT.setBaseUrl(server.url("/").toString())
        PreferenceHolder.getInstance().prefs = null
        RetrofitClient.retryRetrofit = null
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun prefetchCachesTheConfigUnderTheClientKeyAndSkipsWhileFresh() {
        server.enqueue(MockResponse().setBody("""{"status":"success","result":{"http_code_retry":"500, 502","camera_type":"2"}}"""))
        val context = RuntimeEnvironment.getApplication()
        SyveViaFL.prefetchConfigs(context, SyveViaEnvironment.UAT, mapOf("client1" to "secret1"), 600)

        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/config", request.path)
        assertEquals("Basic " + Base64.getEncoder().encodeToString("client1:secret1".toByteArray()), request.getHeader("Authorization"))
        val prefs = context.getSharedPreferences("SYVEVIA", 0)
        var cached: String? = null
        for (i in 0 until 50) {
            cached = prefs.getString("DT_LIVENESS_CONFIG_client1", null) ?: run { Thread.sleep(100); null }
            if (cached != null) break
        }
        val config = Gson().fromJson(cached, LivenessConfig::class.java)
        assertEquals(listOf("500", "502"), config.retryHttpCodes)
        assertEquals(2, config.cameraType)
        assertTrue(config.expiryTimestamp > System.currentTimeMillis() + 500_000)

        SyveViaFL.prefetchConfigs(context, SyveViaEnvironment.UAT, mapOf("client1" to "secret1"), 600)
        assertNull(server.takeRequest(1, TimeUnit.SECONDS))
    }

    @Test
    fun uploadRetriesAConfiguredCodeAndHandsTheBodyToTheScreen() {
        val model = CameraConfigResponseModel().apply { httpCodeRetry = " 503 , 500" }
        GlobalData.getInstance().retryHttpCodes = CameraConfigMapper.toLivenessConfig(model).retryHttpCodes
        server.enqueue(MockResponse().setResponseCode(503))
        server.enqueue(MockResponse().setBody("""{"reqId":"r1","modelVersion":"m1","result":{"is_live":true}}"""))
        val receiver = Receiver()

        RetrofitClient.getRetryClient(SyveViaEnvironment.UAT).create(ApiService::class.java)
            .send("Basic eDp5", FLFMRequestModel("aW1n")).enqueue(ApiCallback(receiver))

        assertTrue(receiver.done.await(10, TimeUnit.SECONDS))
        assertEquals("r1", receiver.result!!.getString("reqId"))
        assertTrue(receiver.result!!.getJSONObject("result").getBoolean("is_live"))
        assertEquals(2, server.requestCount)
    }

    @Test
    fun uploadStopsAtACodeOutsideTheRetryList() {
        GlobalData.getInstance().retryHttpCodes = listOf("503")
        server.enqueue(MockResponse().setResponseCode(500))
        val receiver = Receiver()

        RetrofitClient.getRetryClient(SyveViaEnvironment.UAT).create(ApiService::class.java)
            .send("Basic eDp5", FLFMRequestModel("aW1n")).enqueue(ApiCallback(receiver))

        assertTrue(receiver.done.await(10, TimeUnit.SECONDS))
        assertEquals("Response unsuccessful. Code : 500", receiver.status)
        assertEquals(1, server.requestCount)
    }

    @Test
    fun initRejectsAMissingSecretWithInvalidInput() {
        val config = DTFLConfig().apply { syveViaEnvironment = SyveViaEnvironment.UAT }
        val e = assertThrows(DTException::class.java) { SyveViaFL.init(RuntimeEnvironment.getApplication(), config, "id", "") }
        assertEquals(1001, e.errorCode)
        assertEquals("Client secret should not be null", e.errorMessage)
    }
}
