package api

import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

class ApiClientTest {
    private val server = MockWebServer()

    @Before
    fun start() = server.start()

    @After
    fun stop() = server.shutdown()

    @Test
    fun captchaComesBackAsTheModelOfAnOkycResponse() {
        server.enqueue(MockResponse().setBody(
            """{"code":"200","msg":"ok","model":{"imageBase64":"aGk=","captchaTxnId":"t1","codeVerifier":"v1","cookieValue":"c1"}}"""
        ))

        val response = ApiClient.create(server.url("/okyc/").toString()).getCaptcha().execute().body()!!

        assertEquals("200", response.code)
        assertEquals("t1", response.model?.captchaTxnId)
        assertEquals("/okyc/" + ApiClient.captchaPath, server.takeRequest().path)
    }

    @Test
    fun otpIsPostedAsJsonToItsPath() {
        server.enqueue(MockResponse().setBody("""{"code":"200","msg":"ok","model":{"base64Zip":"UEs="}}"""))
        val body = JsonObject().apply { addProperty("otp", "123456") }

        val response = ApiClient.create(server.url("/").toString()).submitOtp(body).execute().body()!!

        assertEquals("UEs=", response.model?.base64Zip)
        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("""{"otp":"123456"}""", request.body.readUtf8())
    }
}
