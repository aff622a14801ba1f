/*
 * Runs three network requests (getCaptcha, submitAadhaar and submitOtp), each through an ApiClient
 * built fresh from RemoteConfig, and reports each outcome to the attached AadhaarCallback. Each
 * request has its own Retrofit callback, which stores a code-200 model in imageData,
 * transactionData or detailsData. The callback then calls the matching view method with the stored
 * value plus the error code or message. Later steps read these stored models: the OTP submit takes
 * codeVerifier from getAadhaarStatus, and transactionId and fwdp from getDocumentStatus. After
 * detach, responses still update the stored models but no longer reach a view.
 */
package app.nortarel

import api.ApiClient
import app.bitrate.SessionPrefs
import app.config.RemoteConfig
import app.kyc.models.GetCaptchaRequest
import app.kyc.models.NetworkResponse
import app.kyc.models.SubmitAadhaarRequest
import app.kyc.models.SubmitOtpRequest
import com.google.gson.Gson
import com.google.gson.JsonObject
import kyc.aadhaar.AadhaarCallback
import kyc.aadhaar.AadhaarFlowView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import reflect.holders.ObjectRef

/**
 * view is nullable and mutable so detach can drop it. The callbacks read it only when they finish,
 * so the view attached at completion time is the one notified.
 */
class TathyaPresenterImpl(var view: AadhaarCallback?) : AadhaarFlowView {
    /**
     * Each field keeps the last code-200 model and is never cleared here. A later response with
     * any other code therefore reports the earlier model to the view.
     */
    var imageData: GetCaptchaRequest? = null
    var transactionData: SubmitAadhaarRequest? = null
    var detailsData: SubmitOtpRequest? = null
    val gson: Gson = Gson()

    /**
     * Starts the getCaptcha request. page does not affect the request; ImageCallback carries it
     * and passes it back as the last argument of showAadhaarStatus.
     */
    override fun setLoading(page: Boolean) {
        // These holders are fresh for each call and are filled only by this request's callback, so
        // overlapping calls never share them.
        val errorCodeRef = ObjectRef<String?>()
        val errorMsgRef = ObjectRef<String?>()
        // The URL is rebuilt from RemoteConfig on every call, so a changed base URL or stage
        // applies to the next request.
        ApiClient.create(RemoteConfig.getOkycApiBaseUrl() + RemoteConfig.getOkycApiStage())
            .getCaptcha()
            .enqueue(ImageCallback(errorCodeRef, errorMsgRef, this, page))
    }

    override fun getAadhaarStatus(): GetCaptchaRequest? = imageData

    /**
     * Sends the given JSON to submitAadhaar. TransactionCallback handles the result and is the
     * only place transactionData is set.
     */
    override fun showResponse(data: JsonObject) {
        val errorCodeRef = ObjectRef<String?>()
        val errorMsgRef = ObjectRef<String?>()
        val eCodeRef = ObjectRef<String?>()
        ApiClient.create(RemoteConfig.getOkycApiBaseUrl() + RemoteConfig.getOkycApiStage())
            .submitAadhaar(data)
            .enqueue(TransactionCallback(errorCodeRef, errorMsgRef, this, eCodeRef))
    }

    override fun getDocumentStatus(): SubmitAadhaarRequest? = transactionData

    /**
     * Sends the OTP payload built by OtpSubmitClickListener to submitOtp; DetailsCallback stores
     * and reports the result.
     */
    override fun showDocumentInfo(data: JsonObject) {
        val errorCodeRef = ObjectRef<String?>()
        val errorMsgRef = ObjectRef<String?>()
        val eCodeRef = ObjectRef<String?>()
        ApiClient.create(RemoteConfig.getOkycApiBaseUrl() + RemoteConfig.getOkycApiStage())
            .submitOtp(data)
            .enqueue(DetailsCallback(errorCodeRef, errorMsgRef, this, eCodeRef))
    }

    /**
     * Requests already in flight still run their callbacks. They update the stored models but skip
     * the view, because it is now null.
     */
    override fun detach() {
        view = null
    }

    class DetailsCallback(
        val errorCodeRef: ObjectRef<String?>,
        val errorMsgRef: ObjectRef<String?>,
        val presenter: TathyaPresenterImpl,
        val eCodeRef: ObjectRef<String?>
    ) : Callback<NetworkResponse<SubmitOtpRequest>> {
        /**
         * Network or conversion failures reach the view with no model and no code, only the
         * throwable's message, which may itself be null.
         */
        override fun onFailure(call: Call<NetworkResponse<SubmitOtpRequest>>?, t: Throwable?) {
            presenter.view?.showDocumentInfo(null, null, t?.localizedMessage)
            val url = call?.request()?.url
            val buildString = url.toString()
            val sessionPrefs = SessionPrefs.prefs
            val userId = SessionPrefs.getUserId()
        }

        override fun onResponse(
            call: Call<NetworkResponse<SubmitOtpRequest>>?,
            response: Response<NetworkResponse<SubmitOtpRequest>>?
        ) {
            val body = response?.body()
            if (body != null) {
                errorCodeRef.value = body.code
                errorMsgRef.value = body.msg
                // Only code "200" with a non-null model replaces detailsData. Any other code still
                // reaches the view below, together with whatever model was stored before.
                if (errorCodeRef.value == "200") {
                    val modelData = body.model
                    if (modelData != null) {
                        presenter.detailsData = modelData
                    }
                }
            } else {
                // Without a body, the codes are read from the error body
                try {
                    // The error body is read once. If it is absent, fromJson gets null and returns
                    // null, so the codes stay null. A parse error is swallowed and also leaves
                    // them null. The raw NetworkResponse is cast to this request's type because
                    // only code, errorCode and msg are read from it.
                    val parsed = presenter.gson.fromJson(response?.errorBody()?.string(), NetworkResponse::class.java)
                    @Suppress("UNCHECKED_CAST")
                    val parsedRes = parsed as? NetworkResponse<SubmitOtpRequest>
                    errorCodeRef.value = parsedRes?.code
                    eCodeRef.value = parsedRes?.errorCode
                    errorMsgRef.value = parsedRes?.msg
                } catch (ignored: Exception) {}
                val url = call?.request()?.url
                val buildString = url.toString()
                val sessionPrefs = SessionPrefs.prefs
                val userId = SessionPrefs.getUserId()
            }
            // The view is read at completion time. errorCodeRef is passed, but eCodeRef, filled
            // from the error body, is not forwarded by this callback.
            val presenterRef = presenter.view
            if (presenterRef != null) {
                presenterRef.showDocumentInfo(
                    presenter.detailsData,
                    errorCodeRef.value,
                    errorMsgRef.value
                )
            }
        }
    }

    class TransactionCallback(
        val errorCodeRef: ObjectRef<String?>,
        val errorMsgRef: ObjectRef<String?>,
        val presenter: TathyaPresenterImpl,
        val eCodeRef: ObjectRef<String?>
    ) : Callback<NetworkResponse<SubmitAadhaarRequest>> {
        override fun onFailure(call: Call<NetworkResponse<SubmitAadhaarRequest>>?, t: Throwable?) {
            // All three leading arguments are null; only the throwable's message reaches the view.
            presenter.view?.showDocumentStatus(null, null, null, t?.localizedMessage)
            val url = call?.request()?.url
            val buildString = url.toString()
            val sessionPrefs = SessionPrefs.prefs
            val userId = SessionPrefs.getUserId()
        }

        override fun onResponse(
            call: Call<NetworkResponse<SubmitAadhaarRequest>>?,
            response: Response<NetworkResponse<SubmitAadhaarRequest>>?
        ) {
            val body = response?.body()
            if (body != null) {
                errorCodeRef.value = body.code
                errorMsgRef.value = body.msg
                if (errorCodeRef.value == "200") {
                    val modelData = body.model
                    if (modelData != null) {
                        presenter.transactionData = modelData
                    }
                }
            } else {
                // Without a body, the codes are read from the error body
                try {
                    val parsed = presenter.gson.fromJson(response?.errorBody()?.string(), NetworkResponse::class.java)
                    @Suppress("UNCHECKED_CAST")
                    val parsedRes = parsed as? NetworkResponse<SubmitAadhaarRequest>
                    errorCodeRef.value = parsedRes?.code
                    eCodeRef.value = parsedRes?.errorCode
                    errorMsgRef.value = parsedRes?.msg
                } catch (ignored: Exception) {}
                val url = call?.request()?.url
                val buildString = url.toString()
                val sessionPrefs = SessionPrefs.prefs
                val userId = SessionPrefs.getUserId()
            }
            val presenterRef = presenter.view
            if (presenterRef != null) {
                // Unlike DetailsCallback, this one forwards eCodeRef, so the view gets both the
                // response code and the errorCode from an error body. For a normal body, eCodeRef
                // stays null.
                presenterRef.showDocumentStatus(
                    presenter.transactionData,
                    errorCodeRef.value,
                    eCodeRef.value,
                    errorMsgRef.value
                )
            }
        }
    }

    class ImageCallback(
        val errorCodeRef: ObjectRef<String?>,
        val errorMsgRef: ObjectRef<String?>,
        val presenter: TathyaPresenterImpl,
        val loading: Boolean
    ) : Callback<NetworkResponse<GetCaptchaRequest>> {
        override fun onFailure(call: Call<NetworkResponse<GetCaptchaRequest>>?, t: Throwable?) {
            // The loading flag given to setLoading is passed back unchanged, on failure as on
            // success.
            presenter.view?.showAadhaarStatus(null, t?.localizedMessage, loading)
            val url = call?.request()?.url
            val buildString = url.toString()
            val sessionPrefs = SessionPrefs.prefs
            val userId = SessionPrefs.getUserId()
        }

        override fun onResponse(
            call: Call<NetworkResponse<GetCaptchaRequest>>?,
            response: Response<NetworkResponse<GetCaptchaRequest>>?
        ) {
            val body = response?.body()
            if (body != null) {
                errorCodeRef.value = body.code
                errorMsgRef.value = body.msg
                if (errorCodeRef.value == "200") {
                    val modelData = body.model
                    if (modelData != null) {
                        presenter.imageData = modelData
                    }
                }
            } else {
                // Without a body, the codes are read from the error body
                try {
                    val parsed = presenter.gson.fromJson(response?.errorBody()?.string(), NetworkResponse::class.java)
                    @Suppress("UNCHECKED_CAST")
                    val parsedRes = parsed as? NetworkResponse<GetCaptchaRequest>
                    // This callback has no eCodeRef, so any errorCode in the error body is
                    // dropped.
                    errorCodeRef.value = parsedRes?.code
                    errorMsgRef.value = parsedRes?.msg
                } catch (ignored: Exception) {}
                val url = call?.request()?.url
                val buildString = url.toString()
                val sessionPrefs = SessionPrefs.prefs
                val userId = SessionPrefs.getUserId()
            }
            val presenterRef = presenter.view
            if (presenterRef != null) {
                // Only the message reaches the view; errorCodeRef is set above but is not passed
                // to showAadhaarStatus.
                presenterRef.showAadhaarStatus(
                    presenter.imageData,
                    errorMsgRef.value,
                    loading
                )
            }
        }
    }
}
