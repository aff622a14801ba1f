/*
 * NetworkClient lazily builds one OkHttpClient and one Retrofit, guarded by the object's lock, and
 * hands out EndpointServices proxies created from them. initOkHttp copies the Logger flags into
 * the HTTP logging level at build time, so a later level change needs forceRecreateInstance or
 * disposeConnection to take effect. disposeConnection clears both cached objects, and the next
 * getInstance call rebuilds them.
 */
package com.melvetro.sync.common.network

import android.net.Uri

import androidx.annotation.Keep

import app.network2.AuthInterceptor
import app.network2.RetryCallAdapterFactory

import com.melvetro.sync.common.data.pref.NetworkPreferences
import com.melvetro.sync.common.log.Logger

import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Keep
object NetworkClient {
    /**
     * Used in seconds for the connect, read and write timeouts alike.
     */
    private const val REQUEST_TIMEOUT = 60
    private var okHttpClient: OkHttpClient? = null
    private var retrofit: Retrofit? = null
    private fun initOkHttp(needCache: Boolean) {
        val httpClient = OkHttpClient().newBuilder()
            .connectTimeout(REQUEST_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .readTimeout(REQUEST_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .writeTimeout(REQUEST_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .retryOnConnectionFailure(needCache)
        val interceptor = HttpLoggingInterceptor()
        // FULL and BODY both map to BODY and BASIC maps to BASIC; anything else maps to NONE.
        interceptor.level =
            if (Logger.isLevelFull) HttpLoggingInterceptor.Level.BODY
            else if (Logger.isLevelBody) HttpLoggingInterceptor.Level.BODY
            else if (Logger.isLevelBasic) HttpLoggingInterceptor.Level.BASIC
            else HttpLoggingInterceptor.Level.NONE
        // Application interceptors run in the order they are added, so the logger sees each
        // request before AuthInterceptor runs.
        httpClient.addInterceptor(interceptor)
        httpClient.addInterceptor(AuthInterceptor())
        okHttpClient = httpClient.build()
    }

    fun disposeConnection() {
        synchronized(this) {
            retrofit = null
            okHttpClient = null
        }
    }

    @Keep
    fun getInstance(forceRecreateInstance: Boolean = false): EndpointServices? {
        synchronized(this) {
            if (okHttpClient == null || forceRecreateInstance) {
                // A forced rebuild passes false and turns off retry on connection failure, while a
                // lazy first build passes true.
                initOkHttp(!forceRecreateInstance)
            }
            if (retrofit == null || forceRecreateInstance) {
                Logger.logInfo("Retrofit", "Instance Created")
                val serviceURL = "https://api.lender.example/"
                val uri = Uri.parse(serviceURL)
                val baseUrl = uri.scheme + "://" + uri.host + "/"
                val builder = Retrofit.Builder()
                builder.baseUrl(baseUrl)
                builder.client(okHttpClient!!)
                // call adapter factories
                builder.addCallAdapterFactory(RetryCallAdapterFactory())
                builder.addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                // converter factory
                builder.addConverterFactory(GsonConverterFactory.create())
                retrofit = builder.build()
            }
            // This runs on every getInstance call, not only when the client is rebuilt.
            NetworkPreferences.cleanNetworkResponse()
            // Each call returns a new proxy over the cached Retrofit, which the block above keeps
            // non-null.
            return retrofit?.create(
                EndpointServices::class.java
            )
        }
    }
}
