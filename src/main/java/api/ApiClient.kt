package api

import app.kyc.models.GetCaptchaRequest
import app.kyc.models.NetworkResponse
import app.kyc.models.SubmitAadhaarRequest
import app.kyc.models.SubmitOtpRequest
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The OKYC API: captcha, Aadhaar number, OTP. The base URL comes from the caller (RemoteConfig's
 * okycApiBaseUrl + stage); the endpoint paths under it are settings here, as no file gives them.
 */
class ApiClient private constructor(private val api: OkycApi) {
    fun getCaptcha(): Call<NetworkResponse<GetCaptchaRequest>> = api.getCaptcha(captchaPath)

    fun submitAadhaar(body: JsonObject): Call<NetworkResponse<SubmitAadhaarRequest>> = api.submitAadhaar(submitAadhaarPath, body)

    fun submitOtp(body: JsonObject): Call<NetworkResponse<SubmitOtpRequest>> = api.submitOtp(submitOtpPath, body)

    interface OkycApi {
        @GET
        fun getCaptcha(@Url path: String): Call<NetworkResponse<GetCaptchaRequest>>

        @POST
        fun submitAadhaar(@Url path: String, @Body body: JsonObject): Call<NetworkResponse<SubmitAadhaarRequest>>

        @POST
        fun submitOtp(@Url path: String, @Body body: JsonObject): Call<NetworkResponse<SubmitOtpRequest>>
    }

    companion object {
        @JvmField var captchaPath = "getCaptcha"
        @JvmField var submitAadhaarPath = "submitAadhaar"
        @JvmField var submitOtpPath = "submitOtp"

        private val client by lazy { OkHttpClient() }

        @JvmStatic
        fun create(baseUrl: String): ApiClient = ApiClient(
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(OkycApi::class.java)
        )
    }
}
