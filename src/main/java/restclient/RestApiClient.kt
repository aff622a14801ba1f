package restclient

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response
import java.util.concurrent.TimeUnit

/**
 * Plain GET client for the config documents. An unlimited client has no timeouts; the others give
 * up after 10 s so that their fallback provider can run.
 */
class RestApiClient private constructor(private val client: OkHttpClient) {

    companion object {
        fun create(baseUrl: String, unlimited: Boolean): RestApiClient {
            val timeout = if (unlimited) 0L else 10L
            return RestApiClient(
                OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .build()
            )
        }
    }

    fun get(url: String): Response<String> {
        val raw = client.newCall(Request.Builder().url(url).get().build()).execute()
        val body = raw.body
        return if (raw.isSuccessful) {
            Response.success(body?.string(), raw)
        } else {
            Response.error(body ?: "".toResponseBody(null), raw)
        }
    }
}
