package com.caltevex.android.helper.network

import app.bitrate.LocationBaseModel
import auth.Analytics
import kyc.data.BaseNetworkModel2
import kyc.data.KycLinkStatus
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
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
 * The app API's services. The base URL comes from the caller (RemoteConfig's settings); the
 * endpoint paths under it are settings here, as no file gives them.
 */
object CaltevexServiceProvider {
    @JvmField var uniqueIdPath = "uniqueId"
    @JvmField var verdictPath = "verdict"
    @JvmField var submitAadhaarPath = "submitAadhaar"
    @JvmField var linkStatusPath = "linkStatus"
    @JvmField var consentPath = "consent"
    @JvmField var livenessPath = "liveness"
    @JvmField var locationPath = "location"
    @JvmField var logoutPath = "logout"
    @JvmField var uploadDocumentPath = "document"
    /** Upload path under the storage base URL; the object name goes in the query. */
    @JvmField var uploadPath = ""

    /**
     * [retryOnConnectionFailure] null keeps OkHttp's default. Requests carry the signed-in user's
     * token through [NetworkInterceptor].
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
            .addConverterFactory(ScalarsConverterFactory.create())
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
}

class CaltevexService(private val api: CaltevexApi) {
    fun fetchUniqueId(params: Map<String, Any?>): Call<BaseNetworkModel2> =
        api.post(CaltevexServiceProvider.uniqueIdPath, params)

    fun fetchVerdict(params: Map<String, Any?>): Call<BaseNetworkModel2> =
        api.post(CaltevexServiceProvider.verdictPath, params)

    fun submitAadhaar(params: LinkedHashMap<String, Any>): Call<BaseNetworkModel2> =
        api.post(CaltevexServiceProvider.submitAadhaarPath, params)

    fun checkLinkStatus(status: KycLinkStatus): Call<BaseNetworkModel2> =
        api.post(CaltevexServiceProvider.linkStatusPath, status)

    fun postConsent(params: LinkedHashMap<String, Any>, consentType: String): Call<BaseNetworkModel2> =
        api.postConsent(CaltevexServiceProvider.consentPath, params, consentType)

    fun verifyLiveness(params: LinkedHashMap<String, Any>): Call<BaseNetworkModel2> =
        api.post(CaltevexServiceProvider.livenessPath, params)

    fun postLocation(model: LocationBaseModel): Call<BaseNetworkModel2> =
        api.post(CaltevexServiceProvider.locationPath, model)

    /** The analytics ids go to the URL the config names (urls.analyticsApiUrl). */
    fun postAnalytics(url: String, analytics: Analytics): Call<BaseNetworkModel2> = api.post(url, analytics)

    fun logout(): Call<BaseNetworkModel2> = api.post(CaltevexServiceProvider.logoutPath, LinkedHashMap<String, Any>())

    /** Stores the file as userId/fileName; the answer is the stored object's metadata. */
    fun uploadFile(file: MultipartBody.Part, userId: String, fileName: String): Call<LinkedHashMap<String, Any>> =
        api.upload(CaltevexServiceProvider.uploadPath, "$userId/$fileName", file)

    fun uploadDocument(file: MultipartBody.Part, sessionToken: String, docTitle: String): Call<LinkedHashMap<String, Any>> =
        api.uploadDocument(CaltevexServiceProvider.uploadDocumentPath, file, mapOf("sessionToken" to sessionToken, "docTitle" to docTitle))

    /** Stores the bytes under the object name [name]; [sessionToken] authorises the upload. */
    fun uploadBytes(disposition: String, body: RequestBody, sessionToken: String, name: String): Call<LinkedHashMap<String, Any>> =
        api.uploadBytes(CaltevexServiceProvider.uploadPath, disposition, body, sessionToken, name)

    fun getScript(url: String): Call<String> = api.getText(url)
}

interface CaltevexApi {
    @POST
    fun post(@Url path: String, @Body body: Any): Call<BaseNetworkModel2>

    @POST
    fun postConsent(@Url path: String, @Body body: Any, @Query("consentType") consentType: String): Call<BaseNetworkModel2>

    @Multipart
    @POST
    fun upload(@Url path: String, @Query("name") name: String, @Part file: MultipartBody.Part): Call<LinkedHashMap<String, Any>>

    @Multipart
    @POST
    fun uploadDocument(@Url path: String, @Part file: MultipartBody.Part, @QueryMap params: Map<String, String>): Call<LinkedHashMap<String, Any>>

    @POST
    fun uploadBytes(
        @Url path: String,
        @Header("Content-Disposition") disposition: String,
        @Body body: RequestBody,
        @Header("Authorization") token: String,
        @Query("name") name: String
    ): Call<LinkedHashMap<String, Any>>

    @GET
    fun getText(@Url url: String): Call<String>
}
