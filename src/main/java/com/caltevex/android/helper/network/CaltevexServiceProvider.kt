package com.caltevex.android.helper.network

import app.bitrate.LocationBaseModel
import app.bitrate.StringConverterFactory
import auth.Analytics
import kyc.data.BaseNetworkModel
import kyc.data.KycLinkStatus
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Builds the product API client for a base URL (a setting: RemoteConfig's apiBaseUrl or
 * firebaseStorageUrl). The endpoint paths come from [ServiceEndpoints].
 */
object CaltevexServiceProvider {

    /**
     * [retryOnConnectionFailure] null keeps OkHttp's default.
     */
    @JvmStatic
    @JvmOverloads
    fun makeService(baseUrl: String, retryOnConnectionFailure: Boolean? = null): CaltevexService {
        val clientBuilder = OkHttpClient.Builder().addInterceptor(NetworkInterceptor())
        if (retryOnConnectionFailure != null) {
            clientBuilder.retryOnConnectionFailure(retryOnConnectionFailure)
        }
        val api = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(clientBuilder.build())
            .addConverterFactory(StringConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(CaltevexApi::class.java)
        return CaltevexService(api)
    }

    /**
     * The video-KYC status call made when the app is removed from recents: a plain GET of the
     * URL the page registered.
     */
    @JvmStatic
    fun makeVkycService(url: String): okhttp3.Call {
        return OkHttpClient().newCall(okhttp3.Request.Builder().url(url).build())
    }

    interface CaltevexApi {
        @POST
        fun post(@Url path: String, @Body body: Any): Call<BaseNetworkModel>

        @POST
        fun post(@Url path: String): Call<BaseNetworkModel>

        @GET
        fun getString(@Url path: String): Call<String>

        @Multipart
        @POST
        fun upload(
            @Url path: String,
            @Part file: MultipartBody.Part,
            @QueryMap params: Map<String, String>
        ): Call<LinkedHashMap<String, Any>>

        @POST
        fun uploadBytes(
            @Url path: String,
            @Header("Content-Disposition") disposition: String,
            @Body body: RequestBody,
            @Header("Authorization") token: String,
            @Query("name") name: String
        ): Call<LinkedHashMap<String, Any>>

        @POST
        fun postConsent(
            @Url path: String,
            @Body body: Map<String, @JvmSuppressWildcards Any>,
            @Query("consentType") consentType: String
        ): Call<BaseNetworkModel>
    }

    class CaltevexService(private val api: CaltevexApi) {
        fun fetchUniqueId(params: Map<String, Any?>): Call<BaseNetworkModel> = api.post(ServiceEndpoints.uniqueId, params)

        fun fetchVerdict(params: Map<String, Any?>): Call<BaseNetworkModel> = api.post(ServiceEndpoints.verdict, params)

        fun submitAadhaar(params: LinkedHashMap<String, Any>): Call<BaseNetworkModel> = api.post(ServiceEndpoints.submitAadhaar, params)

        fun checkLinkStatus(status: KycLinkStatus): Call<BaseNetworkModel> = api.post(ServiceEndpoints.linkStatus, status)

        fun verifyLiveness(params: LinkedHashMap<String, Any>): Call<BaseNetworkModel> = api.post(ServiceEndpoints.livenessCheck, params)

        fun postLocation(model: LocationBaseModel): Call<BaseNetworkModel> = api.post(ServiceEndpoints.location, model)

        fun postAnalytics(url: String, analytics: Analytics): Call<BaseNetworkModel> = api.post(url, analytics)

        fun logout(): Call<BaseNetworkModel> = api.post(ServiceEndpoints.logout)

        fun postConsent(params: Map<String, Any>, consentType: String): Call<BaseNetworkModel> =
            api.postConsent(ServiceEndpoints.consent, params, consentType)

        fun getScript(path: String): Call<String> = api.getString(path)

        fun uploadDocument(file: MultipartBody.Part, sessionToken: String, docTitle: String): Call<LinkedHashMap<String, Any>> =
            api.upload(ServiceEndpoints.uploadDocument, file, mapOf("sessionToken" to sessionToken, "docTitle" to docTitle))

        fun uploadFile(file: MultipartBody.Part, userId: String, name: String): Call<LinkedHashMap<String, Any>> =
            api.upload(ServiceEndpoints.uploadFile, file, mapOf("uid" to userId, "name" to name))

        fun uploadBytes(disposition: String, body: RequestBody, sessionToken: String, name: String): Call<LinkedHashMap<String, Any>> =
            api.uploadBytes(ServiceEndpoints.uploadBytes, disposition, body, sessionToken, name)
    }
}
