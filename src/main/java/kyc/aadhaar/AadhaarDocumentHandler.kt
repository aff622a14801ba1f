/*
 * Sends Aadhaar KYC work to remote services and reports each outcome to a nullable view.
 * uploadDocument posts a file as multipart form data, submitParams submits a parameter map and
 * maps the returned body code to view callbacks, and verifyLinkStatus starts a link-status check.
 * The running calls are kept in fields so cancel can abort them. cancel also nulls the view, and
 * each callback checks the stored call's cancel flag, so late responses reach no view. Submit and
 * upload show progress before the call and hide it in both of their callbacks.
 */
package kyc.aadhaar

import app.bitrate.SessionPrefs
import app.config.AnalyticsTracker
import app.config.RemoteConfig
import com.google.firebase.auth.FirebaseAuth
import com.caltevex.android.helper.network.CaltevexServiceProvider
import java.io.File
import java.util.LinkedHashMap
import java.util.Random
import kyc.data.BaseNetworkModel2
import kyc.data.KycLinkStatus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * documentTitle chooses zip or pdf upload and prefixes uploaded file names; view is cleared by
 * cancel.
 */
class AadhaarDocumentHandler(
    private var view: AadhaarDocumentView?,
    private val documentTitle: String
) : AadhaarDocumentTask {

    /**
     * Held so cancel can abort it; requestCall is reassigned by both submitParams and
     * verifyLinkStatus, so it refers to whichever call was started last.
     */
    private var uploadCall: Call<LinkedHashMap<String, Any>>? = null
    private var requestCall: Call<BaseNetworkModel2>? = null

    override fun submitParams(params: LinkedHashMap<String, Any>) {
        view?.showProgress(true)
        requestCall = CaltevexServiceProvider.makeService(RemoteConfig.apiBaseUrl)
            .submitAadhaar(params)
        requestCall?.enqueue(object : Callback<BaseNetworkModel2> {
            override fun onResponse(call: Call<BaseNetworkModel2>?, response: Response<BaseNetworkModel2>?) {
                SessionPrefs.prefs
                SessionPrefs.getUser()
                view?.showProgress(false)
                call?.request()?.url.toString()
                // Results are dropped when the stored call was canceled or the view was detached;
                // progress is hidden above in either case.
                if (requestCall!!.isCanceled == false && view != null) {
                    // Branches on the body's string code, not the HTTP status; a null body falls
                    // to the else branch, which reports the HTTP message.
                    when (response?.body()?.code) {
                        "200" -> {
                            view?.onVerified()
                        }
                        "451" -> {
                            view?.onValidationError(response?.body()?.code, "Invalid File.")
                        }
                        "464" -> {
                            val configKey = "okycConfig/errorValidation/xmlSignature"
                            val configMap = AnalyticsTracker.getConfigMap("configs")
                            // Walks the nested config maps key by key: okycConfig, then
                            // errorValidation, then xmlSignature; a missing level or a non-map
                            // value yields an empty rule map.
                            val ruleMap = configKey.split("/").fold(configMap as Any?) { acc, key ->
                                (acc as? Map<*, *>)?.get(key)
                            } as? Map<String, Any> ?: emptyMap()
                            // Absent settings default to enabled (1) and 100 percent rollout, so
                            // with no config the rollout check gets 1 and 100.
                            val enabledFlag = (ruleMap["isEnabled"] as? Number)?.toInt() ?: 1
                            val rolloutPercent = (ruleMap["rolloutPercent"] as? Number)?.toInt() ?: 100
                            val allowed =
                                SessionPrefs.isUserInRolloutPercent(
                                    enabledFlag,
                                    rolloutPercent
                                )
                            // Users inside the rollout get a validation error with the server
                            // message or a fixed fallback text; others get the generic request
                            // error.
                            if (allowed)
                                view?.onValidationError(response?.body()?.code, response?.body()?.message ?: "invalid Okyc Xml")
                            else
                                view?.onRequestError(
                                    response?.body()?.code,
                                    response?.body()?.message ?: response?.message()
                                )
                        }
                        else ->
                            view?.onRequestError(
                                response?.body()?.code,
                                response?.body()?.message ?: response?.message()
                            )
                    }
                }
            }

            override fun onFailure(call: Call<BaseNetworkModel2>?, t: Throwable?) {
                SessionPrefs.prefs
                SessionPrefs.getUser()
                view?.showProgress(false)
                call?.request()?.url
                // Unlike onResponse there is no view check here, but view?. makes a detached view
                // a no-op.
                if (requestCall!!.isCanceled == false) {
                    view?.onRequestError(null, t?.localizedMessage)
                }
            }
        })
    }

    /**
     * Nulling view before cancelling means any callback that still runs finds no view to report
     * to.
     */
    override fun cancel() {
        view = null
        uploadCall?.cancel()
        requestCall?.cancel()
    }

    /**
     * Reuses the requestCall field that submitParams uses; both callbacks ignore the result.
     */
    override fun verifyLinkStatus(linkStatus: String) {
        requestCall = CaltevexServiceProvider.makeService(RemoteConfig.apiBaseUrl)
            .checkLinkStatus(KycLinkStatus(linkStatus))
        requestCall?.enqueue(object : Callback<BaseNetworkModel2> {
            override fun onResponse(call: Call<BaseNetworkModel2>, response: Response<BaseNetworkModel2>) {}

            override fun onFailure(call: Call<BaseNetworkModel2>, t: Throwable) {}
        })
    }

    override fun uploadDocument(file: File) {
        view?.showProgress(true)
        // Match ignores case, so "PaperlessAadhaar" uploads as part zip with application/zip; any
        // other title uploads as part pdf with application/pdf.
        val (partName, mimeType) = if (documentTitle.equals("paperlessAadhaar", ignoreCase = true))
            "zip" to "application/zip"
        else
            "pdf" to "application/pdf"
        // With no signed-in user the upload is filed under "0".
        val userId = FirebaseAuth.getInstance().currentUser?.uid ?: "0"
        val storageApi = CaltevexServiceProvider.makeService(RemoteConfig.firebaseStorageUrl)
        val random = Random() // Random object to generate random numbers
        val characters = "0123456789abcdefghijklmnopqrstuvwxyz" // Characters to select from
        val randomName = StringBuilder(10) // Length of the random name
        for (i in 0 until 10) {
            val randomIndex = random.nextInt(characters.length)
            val randomChar = characters[randomIndex]
            randomName.append(randomChar)
        }
        // Form file name is the title plus the file's extension, e.g. paperlessAadhaar.zip; the
        // stored name adds the random suffix, e.g. paperlessAadhaar_k3f9a0b2cd.zip, so repeated
        // uploads of one title get different names.
        uploadCall = storageApi.uploadFile(
            MultipartBody.Part.createFormData(
                partName,
                "$documentTitle.${file.extension}",
                file.asRequestBody(mimeType.toMediaTypeOrNull())
            ),
            userId,
            "${documentTitle}_${randomName}.${file.extension}"
        )
        uploadCall?.enqueue(object : Callback<LinkedHashMap<String, Any>> {
            override fun onResponse(call: Call<LinkedHashMap<String, Any>>?, response: Response<LinkedHashMap<String, Any>>?) {
                SessionPrefs.prefs
                SessionPrefs.getUser()
                view?.showProgress(false)
                call?.request()?.url.toString()
                if (uploadCall!!.isCanceled == false && view != null) {
                    val parsedData = response?.body()
                    // A response with no body, such as an HTTP error, is reported as an upload
                    // error carrying the status as text, e.g. "500".
                    if (parsedData != null) {
                        view?.onUploadSuccess(parsedData)
                    } else {
                        view?.onUploadError(response?.code()?.toString(), response?.message())
                    }
                }
            }

            override fun onFailure(call: Call<LinkedHashMap<String, Any>>?, t: Throwable?) {
                SessionPrefs.prefs
                SessionPrefs.getUser()
                view?.showProgress(false)
                call?.request()?.url
                if (uploadCall!!.isCanceled == false) {
                    view?.onUploadError(null, t?.localizedMessage)
                }
            }
        })
    }
}
