package app.network

import okhttp3.ResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class RetryCallAdapterFactoryTest {
    interface Api {
        @Retry(max = 1)
        @GET("ping")
        fun ping(): Call<ResponseBody>
    }

    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    private fun callOnce(): Response<ResponseBody>? {
        val api = Retrofit.Builder().baseUrl(server.url("/"))
            .addCallAdapterFactory(RetryCallAdapterFactory())
            .build().create(Api::class.java)
        val latch = CountDownLatch(1)
        var result: Response<ResponseBody>? = null
        api.ping().enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                result = response
                latch.countDown()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) = latch.countDown()
        })
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        return result
    }

    @Test
    fun aRejectedResponseIsRetried() {
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setBody("pong"))
        assertEquals("pong", callOnce()?.body()?.string())
        assertEquals(2, server.requestCount)
    }

    @Test
    fun theLastResponseIsPassedOnOnceRetriesRunOut() {
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setResponseCode(503))
        assertEquals(503, callOnce()?.code())
        assertEquals(2, server.requestCount)
    }
}
