package com.caltevex.android.helper.network

import kyc.data.BaseNetworkModel2
import kyc.data.KycLinkStatus
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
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
    /** Upload path under the storage base URL; the object name goes in the query. */
    @JvmField var uploadPath = ""

    private val client by lazy { OkHttpClient() }

    /** [defaultConfig]: the caller runs on the built-in config defaults; the service is the same. */
    @JvmStatic
    @JvmOverloads
    fun makeService(baseUrl: String, defaultConfig: Boolean = false): CaltevexService {
        val api = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(CaltevexApi::class.java)
        return CaltevexService(api)
    }
}

class CaltevexService(private val api: CaltevexApi) {
    fun fetchUniqueId(params: LinkedHashMap<String, Any?>): Call<BaseNetworkModel2> =
        api.post(CaltevexServiceProvider.uniqueIdPath, params)

    fun fetchVerdict(params: LinkedHashMap<String, Any?>): Call<BaseNetworkModel2> =
        api.post(CaltevexServiceProvider.verdictPath, params)

    fun submitAadhaar(params: LinkedHashMap<String, Any>): Call<BaseNetworkModel2> =
        api.post(CaltevexServiceProvider.submitAadhaarPath, params)

    fun checkLinkStatus(status: KycLinkStatus): Call<BaseNetworkModel2> =
        api.post(CaltevexServiceProvider.linkStatusPath, status)

    fun postConsent(params: LinkedHashMap<String, Any>, consentType: String): Call<BaseNetworkModel2> =
        api.postConsent(CaltevexServiceProvider.consentPath, params, consentType)

    /** Stores the file as userId/fileName; the answer is the stored object's metadata. */
    fun uploadFile(file: MultipartBody.Part, userId: String, fileName: String): Call<LinkedHashMap<String, Any>> =
        api.upload(CaltevexServiceProvider.uploadPath, "$userId/$fileName", file)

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

    @GET
    fun getText(@Url url: String): Call<String>
}
