package com.caltevex.android.helper.network

import firebasetoken.SessionState
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the signed-in user's cached Firebase id token to requests that carry no Authorization
 * header of their own. One shared instance, made under [LOCK].
 */
class NetworkInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val token = SessionState.cachedToken
        if (token.isBlank() || request.header("Authorization") != null) {
            return chain.proceed(request)
        }
        return chain.proceed(request.newBuilder().header("Authorization", "Bearer $token").build())
    }

    companion object {
        @JvmField
        val LOCK = Any()

        @JvmField
        var instance: NetworkInterceptor? = null
    }
}
