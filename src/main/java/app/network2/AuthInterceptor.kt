/*
 * Adds an auth header carrying the current TokenProvider token to each outgoing request. It then
 * records the response's status code, body and URL in NetworkPreferences before returning the
 * response unchanged.
 */
package app.network2

import com.melvetro.sync.common.data.pref.NetworkPreferences
import com.melvetro.sync.common.util.TokenProvider
import okhttp3.Interceptor
import okhttp3.Response

internal class AuthInterceptor : Interceptor {
    private class AuthHeader(
        val tag: String,
        val token: String
    )

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.toString()
        val authToken = TokenProvider.token

        /**
         * URLs containing firebasestorage always get a Bearer Authorization header, whatever the
         * custom-auth setting.
         */
        val authHeader = if (url.contains("firebasestorage")) {
            AuthHeader("Authorization", "Bearer $authToken")
        } else {
            when (NetworkPreferences.getIsCustomAuth()) {
                // With custom auth on, the raw token is sent under an Auth header instead of a
                // Bearer value.
                true -> AuthHeader("Auth", authToken)
                false -> AuthHeader("Authorization", "Bearer $authToken")
            }
        }

        val response = chain.proceed(
            request.newBuilder()
                .addHeader(authHeader.tag, authHeader.token)
                .build()
        )


        // Store the last response; failures here must not affect the call
        try {
            val statusCode = response?.code ?: 0
            // peekBody copies the body without consuming it, so the caller can still read the
            // response.
            val body = response?.peekBody(Long.MAX_VALUE)?.string() ?: ""
            val requestUrl: String = response?.request?.url?.toString() ?: ""

            NetworkPreferences.setNetworkResponse(
                statusCode.toString(),
                body,
                requestUrl
            )

        } catch (e: Exception) {}

        return response
    }
}
