package config

import app.config.FetchResultLogger
import app.config.RemoteConfig
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ConfigServiceImplTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    /** Fetches config_android from the backend at the mock server; returns the error message, if any. */
    private fun fetch(): String? {
        val service = ConfigServiceImpl()
        ConfigService.instance = service
        service.init(
            RuntimeEnvironment.getApplication(),
            ConfigOptions(null, null, server.url("/").toString(), 750L, ConfigService.ProviderType.BE, "config_android"),
            FetchResultLogger()
        )
        val latch = CountDownLatch(1)
        var error: String? = null
        service.fetch("config_android", object : ConfigService.FetchCallback {
            override fun onSuccess(path: String) = latch.countDown()

            override fun onError(path: String, message: String?, e: Throwable?) {
                error = message ?: "failed"
                latch.countDown()
            }
        })
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        return error
    }

    @Test
    fun aFetchedDocumentIsReadByRemoteConfig() {
        server.enqueue(MockResponse().setBody(
            """{"documents":[{"name":"configs","fields":{"urls":{"mapValue":{"fields":{"baseUrl":{"stringValue":"http://web.test/"}}}}}}]}"""
        ))
        assertEquals(null, fetch())
        assertEquals("/config_android", server.takeRequest().path)
        assertEquals("http://web.test/", RemoteConfig.getBaseUrl())
    }

    @Test
    fun eachDocumentOfAListingIsKeptUnderItsOwnId() {
        server.enqueue(MockResponse().setBody(
            """{"documents":[""" +
            """{"name":"projects/p/databases/(default)/documents/config_android/configs","fields":{"urls":{"mapValue":{"fields":{"baseUrl":{"stringValue":"http://web.test/"}}}}}},""" +
            """{"name":"projects/p/databases/(default)/documents/config_android/featureset","fields":{"isEnabled":{"integerValue":"1"}}}]}"""
        ))
        assertEquals(null, fetch())
        assertEquals("http://web.test/", RemoteConfig.getBaseUrl())
    }

    @Test
    fun aBackendErrorReachesTheCallerWithItsMessage() {
        server.enqueue(MockResponse().setResponseCode(500).setBody("""{"error":{"code":500,"message":"boom","status":"INTERNAL"}}"""))
        assertEquals("boom", fetch())
    }
}
