/*
 * Implements the WebViewBridge calls that a KYC web page makes into native code: liveness
 * verification, capture-vendor choice and launch, image and document uploads, auth token hand-off,
 * config lookups, and analytics or logout posts. Most network calls build a service with
 * makeService and enqueue one request. The liveness and upload calls report back through the
 * nullable view, which detach clears so that late callbacks do nothing. Captured images go from
 * the capture callback built in showNotification into writeFile, which uploads them and merges any
 * stored hv response and signature into the result. Picked files go through uploadFile to
 * uploadUri or uploadStream, and a first attempt that fails with OutOfMemoryError or IOException
 * is retried once through the other path.
 */
package com.caltevex.android.webview

import app.device.loge
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.OpenableColumns
import android.util.Base64
import android.widget.Toast


import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.caltevex.android.KBApplication
import com.caltevex.android.R
import com.caltevex.android.helper.network.CaltevexServiceProvider
import com.caltevex.android.webview.jsBridgemodel.BridgeResponse

import app.bitrate.LocationBaseModel
import app.bitrate.SessionPrefs
import app.bitrate.ThreadUtil
import app.config.AnalyticsTracker
import app.config.FeatureFlags
import app.config.RemoteConfig
import app.analytics.EventLogger
import app.analytics.TrackingParams
import app.bridge.AuthTokenCallback
import app.bridge.WebViewBridge
import app.kyc.belrabex.CaptureBridge
import app.kyc.belrabex.CaptureCallback
import app.kyc.belrabex.CaptureResultCallback
import app.kyc.belrabex.ImageCaptureHandler
import app.kyc.belrabex.LivenessCapture
import app.network.UriRequestBody
import app.device.DeveloperSettings
import app.device.FileValidator
import app.device.QueryParser
import app.device.SdkVendorConfig

import localization.LocalizedStrings
import auth.Analytics
import kyc.data.AuthDetail
import kyc.data.BaseNetworkModel2
import kyc.data.DocInfo
import remote.ApiCall
import remote.ApiCallback
import remote.ApiResponse
import remote.body
import remote.errorBody
import remote.logErrorBody
import firebasetoken.FirebaseTokenManager
import firebasetoken.SessionState
import app.reporting.ErrorReporter
import com.facebook.appevents.AppEventsLogger

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Random

/**
 * Keeps the view it reports to and the bean whose capture and document settings each call reads or
 * updates. view is public and mutable, and every view call is null-safe, so results that arrive
 * after detach are dropped.
 */
class KycWebViewHandler(
    var view: WebViewView?,
    private val webViewBean: WebViewBean
) : WebViewBridge {

    /**
     * Serialises the bridge responses and auth details returned to the page. lookupValue also
     * builds throwaway Gson instances for the inner JSON.
     */
    val gson: Gson = GsonBuilder().create()
    /**
     * Holds the last liveness call from putParams. Its callbacks check this call's cancel flag,
     * and detach cancels it.
     */
    private var documentCall: ApiCall<BaseNetworkModel2>? = null
    /**
     * Holds the most recent byte or URI upload call. Each upload overwrites it, so detach cancels
     * only the latest one.
     */
    var pendingParamsCall: ApiCall<LinkedHashMap<String, Any>>? = null

    /**
     * Set by every showNotification that gets past the empty-title check, just before the launch
     * switch reads it with !!. That switch depends on this assignment coming first.
     */
    private var imageCaptureStrategy: CaptureCallback? = null
    private val uploadTag: String
        get() = "UPLOAD URL"
    /**
     * Response and signature strings from the last capture that needed verification. The next
     * upload response with a non-null body in writeFile copies them into that body and sets this
     * back to null, so they are attached once.
     */
    private var hvMetadata: Map<String, Any?>? = null
    /**
     * Wall-clock milliseconds stamped just before an upload is enqueued. logUploadMetrics
     * subtracts it to get the duration and resets it to 0, but only when metrics logging is
     * enabled.
     */
    private var uploadStartTime: Long = 0

    companion object {
        /**
         * Logs a size and name event for an upload before it is sent. status is "" when the file
         * is accepted and "failure" when the size check rejects it. Every Throwable is swallowed,
         * so a logging error cannot stop an upload.
         */
        fun logUploadMetadata(
            fileSize: Long,
            docTitle: String,
            fileName: String,
            status: String = ""
        ) {
            try {
                AnalyticsTracker.logEvent(
                    "fb_upload_doc",
                    "metadata",
                    status,
                    metadata = mapOf(
                        "docTitle" to docTitle,
                        "fileName" to fileName,
                        "fileSize" to fileSize
                    )
                )
            } catch (ignored: Throwable) {
            }
        }

        /** [owner]'s upload metrics, as ByteArrayUploadCallback reports them. */
        fun logUploadMetrics(
            owner: KycWebViewHandler,
            fileSize: Long,
            docTitle: String,
            fileName: String,
            status: String,
            fileUploader: String
        ) = owner.logUploadMetrics(fileSize, docTitle, fileName, status, fileUploader)
    }

    /**
     * Logs duration, size and uploader type once an upload finishes, but only when configs →
     * fileConfig → fileUpload → logMetrics has isEnabled set to true. Example: uploadStartTime
     * 1000 and a response at 3500 give fileUploadDuration 2500.
     */
    fun logUploadMetrics(
        fileSize: Long,
        docTitle: String,
        fileName: String,
        status: String,
        fileUploader: String
    ) {
        // Walks the slash path through nested maps, e.g.
        // configs["fileConfig"]["fileUpload"]["logMetrics"]. A missing key makes the accumulator
        // null, and a non-map value is carried through unchanged. Either way the cast to Map fails
        // and an empty map is used.
        val logMetricsConfig = "fileConfig/fileUpload/logMetrics".split('/')
            .fold<String, Any?>(AnalyticsTracker.getConfigMap("configs")) { acc, key ->
                if (acc is Map<*, *>) acc[key] else acc
            } as? Map<*, *> ?: emptyMap<String, Any?>()
        // A missing or non-Boolean isEnabled counts as false. Nothing is logged and
        // uploadStartTime is left as it is.
        if (logMetricsConfig["isEnabled"] as? Boolean ?: false) {
            try {
                val uploadDuration = System.currentTimeMillis() - uploadStartTime
                AnalyticsTracker.logEvent(
                    "fb_upload_doc",
                    "metrics",
                    status,
                    metadata = mapOf(
                        "docTitle" to docTitle,
                        "fileName" to fileName,
                        "fileUploadDuration" to uploadDuration,
                        "fileUploader" to fileUploader,
                        "fileSize" to fileSize
                    )
                )
            } catch (_: Throwable) {
            }
            // Cleared after each logged result, so a stale stamp is not reused if a later upload
            // logs without stamping.
            uploadStartTime = 0
        }
    }

    /**
     * Sends a Facebook app event with fixed content id "tutorial" and fb_success 1. clearCache
     * calls it with a formatted timestamp as the content.
     */
    fun logTutorialCompletion(context: Context, contentData: String) {
        val eventName = "fb_mobile_tutorial_completion"
        val params = Bundle()
        params.putString("fb_content", contentData)
        params.putString("fb_content_id", "tutorial")
        params.putInt("fb_success", 1)
        AppEventsLogger.newLogger(context).logEvent(eventName, params)
    }

    /**
     * Posts the liveness parameters, keeps the call in documentCall and shows progress until a
     * callback arrives. Any result is forwarded to the view only while the call is not cancelled
     * and the view is still attached.
     */
    override fun putParams(params: LinkedHashMap<String, Any>) {
        view?.showProgress(true)
        val service = CaltevexServiceProvider.makeService(RemoteConfig.apiBaseUrl)
        val call = service.verifyLiveness(params)
        documentCall = call
        call?.enqueue(object : ApiCallback<BaseNetworkModel2> {

            override fun onFailure(call_: ApiCall<BaseNetworkModel2>?, t: Throwable) {
                view?.showProgress(false)
                // A failure after detach or cancel is silent. Otherwise the request URL and the
                // throwable's message are shown.
                if (!documentCall?.isCanceled()!! && !isViewDetached())
                    view?.showError(call_?.request()?.url.toString(), t.localizedMessage ?: "")
            }

            override fun onResponse(
                call_: ApiCall<BaseNetworkModel2>?,
                response: ApiResponse<BaseNetworkModel2>
            ) {
                view?.showProgress(false)
                val body = response.body
                // Progress is hidden before this check, so a cancelled call still turns progress
                // off if the view happens to be set.
                if (documentCall?.isCanceled()!! || isViewDetached()) return
                // The server code in the body picks the outcome. "200" posts the model back to the
                // page. "461" shows the server's message. "462" shows the fixed key
                // "liveness_fail". Any other code, including a null body, shows the raw error body
                // text.
                when (body?.code) {
                    "200" -> view?.postJsonData(response.body?.model)
                    "461" -> view?.showError(
                        call_?.request()?.url.toString(),
                        body.message ?: ""
                    )

                    "462" -> view?.showError(
                        call_?.request()?.url.toString(),
                        "liveness_fail"
                    )

                    else -> view?.showError(
                        call_?.request()?.url.toString(),
                        response.errorBody?.string() ?: ""
                    )
                }
            }
        })
    }

    /**
     * Clears view first, so callbacks from the calls cancelled next see isViewDetached() as true
     * and return early.
     */
    override fun detach() {
        this.view = null
        pendingParamsCall?.cancel()
        documentCall?.cancel()
    }


    /**
     * Sends a location model and does not wait for the result. Failures are ignored, and a
     * non-successful HTTP response only has its error body logged.
     */
    override fun dispatchEvent(model: LocationBaseModel) {
        val service = CaltevexServiceProvider.makeService(RemoteConfig.apiBaseUrl)
        service.postLocation(model).enqueue(object : ApiCallback<BaseNetworkModel2> {
            override fun onFailure(call: ApiCall<BaseNetworkModel2>?, t: Throwable) {
            }

            override fun onResponse(
                call: ApiCall<BaseNetworkModel2>?,
                response: ApiResponse<BaseNetworkModel2>
            ) {
                if (!response.isSuccessful) {
                    response.logErrorBody()
                }
            }
        })
    }

    /**
     * Returns a JSON config fragment to the page, wrapped in a BridgeResponse with status
     * "success" and code "200".
     */
    override fun lookupValue(documentName: String): String {
        val configMap = AnalyticsTracker.getConfigMap("webconfigs")
        // Underscores are removed before the comparison, so "web_configs" and "webconfigs" both
        // return the whole webconfigs map.
        val jsonGet: String? =
            if (documentName.replace("_", "") == "webconfigs") Gson().toJson(configMap)
            else {
                // Any other name is a slash path into the map, e.g. "a/b" gives
                // configMap["a"]["b"]. A missing key or a non-map leaf gives an empty map, which
                // serialises as "{}".
                val nestedMap = documentName.split('/').fold<String, Any?>(configMap) { acc, key ->
                    if (acc is Map<*, *>) acc[key] else acc
                } as? Map<*, *> ?: mapOf<String, Any?>()
                Gson().toJson(nestedMap)
            }
        val responseJson: String =
            if (jsonGet != null) gson.toJson(BridgeResponse("success", "200", jsonGet))
            else gson.toJson(BridgeResponse("failed", "404", null))
        return responseJson
    }

    /**
     * Returns an auth token to the page in one of two modes. In async mode it returns "206" at
     * once and delivers the token later through the view or AuthTokenCallback. In sync mode it
     * returns the token JSON directly, or "401" when none could be obtained.
     */
    override fun buildUrl(jsCallbackFn: String, force: Boolean, dialogDismiss: Boolean): String {
        val shouldUseCachedToken = RemoteConfig.shouldUseCachedToken
        val token = SessionState.cachedToken
        val timestamp = SessionState.cachedTimestamp
        val shouldRefreshToken = FirebaseTokenManager.shouldRefreshToken()
        // Reads featureset → tokenCallBackEnabled → isEnabled. A missing map or a non-Boolean
        // value falls back to true, so async mode is the default.
        val asyncGetTokenEnabled = AnalyticsTracker.getConfigMap("featureset")
            .let { config -> "tokenCallBackEnabled".split('/').fold<String, Any?>(config) { acc, key ->
                if (acc is Map<*, *>) acc[key] else acc
            } as? Map<*, *> ?: mapOf<String, Any?>() }
            .let { config -> config["isEnabled"] as? Boolean ?: true }

        // The cached token is used only when force is false, dialogDismiss is true, remote config
        // allows caching, the token is not blank and the token manager reports no refresh is
        // needed. Failing any one of these fetches a fresh token.
        if (asyncGetTokenEnabled) {
            /* ------------ ASYNC TOKEN BLOCK ------------ */
            val shouldUseCachedAsync =
                   !force
                && dialogDismiss
                && shouldUseCachedToken
                && !token.isNullOrBlank()
                && !shouldRefreshToken

            when {
                shouldUseCachedAsync -> {
                    // Hands the cached token and its timestamp straight to the page callback named
                    // jsCallbackFn.
                    view?.onTokenReceived(gson.toJson(AuthDetail(token, timestamp)), jsCallbackFn)
                }
                else -> {
                    // Logs "token_expired" only when the cache would otherwise have been used but
                    // a refresh is due. This check ignores force, so a forced call with an expired
                    // token also logs it.
                    if (dialogDismiss && shouldUseCachedToken && !token.isNullOrBlank() && shouldRefreshToken) {
                        AnalyticsTracker.logEvent(
                            "fb_token_refresh",
                            "getToken",
                            "",
                            "token_expired",
                            label = "async"
                        )
                    }
                    // The callback keeps this handler and the page's callback name, so the fetched
                    // token can be routed back to the right JavaScript function.
                    val callback = AuthTokenCallback(this, jsCallbackFn)
                    FirebaseTokenManager.fetchToken(callback, forceRefresh = force, ignoreException = true)
                }
            }
            // Tells the page the token will arrive through its callback rather than in this return
            // value.
            return "206"

        } else {
            /* ------------ SYNC TOKEN BLOCK ------------ */
            val shouldUseCachedSync =
                   !force
                && dialogDismiss
                && shouldUseCachedToken
                && !token.isNullOrBlank()
                && !shouldRefreshToken

            val resolvedAuthResponse: String
            when {
                // Uses the same five conditions as the async block for reusing the cached token.
                shouldUseCachedSync -> {
                    resolvedAuthResponse = gson.toJson(AuthDetail(token, timestamp))
                }
                else -> {
                    if (dialogDismiss && shouldUseCachedToken && !token.isNullOrBlank() && shouldRefreshToken) {
                        AnalyticsTracker.logEvent(
                            "fb_token_refresh",
                            "getToken",
                            "",
                            "token_expired",
                            label = "sync"
                        )
                    }
                    // Asks the token manager for a fresh detail in the same call, forcing a
                    // refresh when force is true. ignoreException is passed as true.
                    val fetchedDetail = FirebaseTokenManager.getAuthDetail(
                        forceRefresh = force,
                        ignoreException = true
                    )
                    // A null detail or a blank token is logged as a failure and turned into the
                    // plain string "401", which the page receives in place of JSON.
                    resolvedAuthResponse =
                        if (fetchedDetail != null && !fetchedDetail.token.isNullOrBlank()) {
                            gson.toJson(fetchedDetail)
                        } else {
                            AnalyticsTracker.logEvent(
                                "fb_token_refresh",
                                "getToken",
                                "failure",
                                label = "sync"
                            )
                            "401" // Unauthorized
                        }
                }
            }
            return resolvedAuthResponse
        }
    }


    /**
     * Posts the analytics identifiers to a URL read from configs → urls → analyticsApiUrl, or to
     * the built-in default when that entry is missing or not a String.
     */
    override fun handleResponse(analytics: Analytics) {
        val service = CaltevexServiceProvider.makeService(RemoteConfig.apiBaseUrl)
        val urls = "urls".split('/').fold<String, Any?>(RemoteConfig.configs) { acc, key ->
            if (acc is Map<*, *>) acc[key] else acc
        } as? Map<*, *> ?: mapOf<String, Any?>()
        val url = urls["analyticsApiUrl"] as String? ?: "https://api.lender.example/v1/me/appsflyer"
        service.postAnalytics(url, analytics).enqueue(object : ApiCallback<BaseNetworkModel2> {

            override fun onFailure(call: ApiCall<BaseNetworkModel2>?, t: Throwable) {
            }

            override fun onResponse(
                call: ApiCall<BaseNetworkModel2>?,
                response: ApiResponse<BaseNetworkModel2>
            ) {
                if (response.isSuccessful) {
                    val body = response.body
                    // The identifiers are stored in SessionPrefs only when the HTTP call succeeds
                    // and the body code is "200". Any other successful response is ignored, and a
                    // failed one has its error body logged.
                    if (body?.code == "200") {
                        SessionPrefs.saveAnalyticsIds(
                            analytics.appsflyerId,
                            analytics.cleverTapId,
                            analytics.gaid,
                            analytics.mediaSource,
                            analytics.firebaseInstanceId,
                        )
                    }
                } else {
                    response.logErrorBody()
                }
            }
        })
    }


    override fun uploadFile(
        stream: InputStream,
        uri: Uri,
        fileName: String,
        mimeType: String,
        bean: WebViewBean
    ) {
        // gate: rollout threshold
        val strategy = "fileConfig/fileUpload/strategy/uri".split('/')
            .fold<String, Any?>(AnalyticsTracker.getConfigMap("configs")) { acc, key ->
                if (acc is Map<*, *>) acc[key] else acc
            } as? Map<*, *> ?: emptyMap<String, Any?>()

        // isEnabled is read as a number here, not a Boolean. Both values default to 0 when missing
        // or not numeric.
        val isEnabled = (strategy["isEnabled"] as? Number)?.toInt() ?: 0
        val threshold = (strategy["rolloutPercent"] as? Number)?.toInt() ?: 0

        // SessionPrefs decides from these two numbers. True sends the file through the URI path
        // first, false through the stream path. Either way it is a first attempt, so one fallback
        // to the other path is allowed.
        if (SessionPrefs.isUserInRolloutPercent(isEnabled, threshold)) {
            uploadUri(stream, uri, fileName, bean, true)
        } else {
            uploadStream(stream, uri, fileName, bean, true)
        }
    }


    /**
     * Chooses a capture vendor for document title, builds the matching CaptureCallback, logs any
     * change from the requested vendor, then launches the capture. The index is 0 for the camera,
     * 1 for CaptureBridge and 2 for LivenessCapture.
     */
    override fun showNotification(
        context: Context,
        title: String,
        source: String,
        docVendor: String,
        captureLiveness: Boolean
    ) {
        // An empty title returns before the session id is generated or any vendor is chosen.
        if (title.isEmpty()) {
            return
        }

        // Called with true once per capture. Every later call in this method passes false.
        SdkVendorConfig.generateSessionId(true)
        // With the native camera flag set, ImageCaptureHandler is used directly. No result
        // callback is built and no vendor is chosen.
        val strategy: CaptureCallback = if (webViewBean.useNativeCamera) {
            ImageCaptureHandler()
        } else {
            // Receives results from CaptureBridge and LivenessCapture only. The plain camera
            // strategy chosen below is built without it.
            val captureResultCallback = object : CaptureResultCallback {

                @Suppress("DEPRECATION")
                override fun onCaptureSuccess(data: JSONObject) {
                    // Marks the capture as finished on the bean before any result handling, so it
                    // runs even when the handling below throws.
                    webViewBean.onCaptureComplete()

                    try {
                        // Example: title "selfie" always takes the verification branch. A title
                        // such as "id_front" takes it only when the bean's requiresVerification is
                        // true.
                        val isVerificationNeeded =
                            title == "selfie" || title == "esign" || title == "pd_selfie" || title == "edLoan_selfie" || title == "edProfile_selfie" || webViewBean.requiresVerification
                        if (!isVerificationNeeded) {
                            // JSONObject.get throws when imageUri is absent. The outer catch then
                            // reloads the page with no error text and no toast.
                            val imageUri = data.get("imageUri")
                            if (imageUri is String) {
                                // Builds a 10-character suffix from the 36 characters of the
                                // alphabet, so title "id_front" gives a name like
                                // "id_front_k3j9x0a1b2.jpeg".
                                val randomStringBuilder = StringBuilder(10)
                                val alphaNumericString = "0123456789abcdefghijklmnopqrstuvwxyz"
                                val length = 10
                                val random = Random()
                                for (i in 0 until length) {
                                    randomStringBuilder.append(
                                        alphaNumericString[random.nextInt(
                                            alphaNumericString.length
                                        )]
                                    )
                                }
                                val session_token = randomStringBuilder.toString()
                                val fileName = "$title"+"_"+"$session_token"+".jpeg"
                                // The generated name goes to writeFile as its docTitle argument,
                                // so the server receives it as the document title.
                                writeFile(File(imageUri), fileName)
                                return
                            }
                        } else {
                            // hv data is kept only when both keys are present. It waits in
                            // hvMetadata until the upload response in writeFile merges it.
                            if (data.opt("hvResponse") != null && data.opt("hvSignature") != null) {
                                hvMetadata = mapOf(
                                    "hvResponse" to data.get("hvResponse").toString(),
                                    "hvSignature" to data.get("hvSignature").toString()
                                )
                            }

                            // get throws on a missing key, so this never sees null for an absent
                            // imageUri. The outer catch handles that case. Any value present is
                            // converted to a string path.
                            if (data.get("imageUri") != null) {
                                val randomStringBuilder = StringBuilder(10)
                                val alphaNumericString = "0123456789abcdefghijklmnopqrstuvwxyz"
                                val length = 10
                                val random = Random()
                                for (i in 0 until length) {
                                    randomStringBuilder.append(
                                        alphaNumericString[random.nextInt(
                                            alphaNumericString.length
                                        )]
                                    )
                                }
                                val session_token = randomStringBuilder.toString()
                                val fileName = "$title"+"_"+"$session_token"+".jpeg"
                                writeFile(File(data.get("imageUri").toString()), fileName)
                                return
                            }
                        }

                        // Reached when the verification-free branch got an imageUri that is not a
                        // String. The toast uses a localised capture-failed message.
                        if (webViewBean.showErrorToast) {
                            Toast.makeText(
                                context,
                                LocalizedStrings.get().resolve(context.applicationContext, "hv_error_capture_failed"),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        // An empty message with isRetrypage false tells the view the capture
                        // produced nothing to upload.
                        view?.loadPage("", false)
                    } catch (ex: java.lang.Exception) {
                        // Any exception while handling the result, including a missing imageUri or
                        // a write failure, ends with the same page reload.
                        view?.loadPage("", false)
                    }
                }

                // The toast appears only for a non-empty message and only when the bean allows
                // error toasts. loadPage runs in every case and passes the retry flag through.
                @Suppress("DEPRECATION")
                override fun onCaptureError(errorMsg: String, isRetrypage: Boolean) {
                    webViewBean.onCaptureComplete()
                    if (errorMsg != "") {
                        if (webViewBean.showErrorToast) {
                            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show()
                        }
                    }
                    view?.loadPage(errorMsg, isRetrypage)
                }
            }

            // Vendor for this capture: 0 camera, 1 belrabex, 2 syvevia
            val vendorIndex: Int = if (captureLiveness) {
                // Vendor 2 is unavailable only when its fallback is enabled and the stored
                // face-detection failure flag is set.
                val isSyveviaAvailable =
                    !(RemoteConfig.isSyveviaVendorFallbackEnabled && SessionPrefs.getBooleanPref(
                        "dtflFaceDetectionFailV2"
                    ))

                // Belrabex is unavailable when its face detection failed with fallback enabled,
                // or when ML Kit is not operational
                val isBelrabexAvailable =
                    !(RemoteConfig.isBelrabexVendorFallbackEnabled
                            && SessionPrefs.isFaceDetectionFailed) && SdkVendorConfig.initialized.get()

                /**
                 * Log availability of attempted vendor and fallback vendors
                 * Call it only if at least one of the vendor is not available
                 */
                if (!isSyveviaAvailable || !isBelrabexAvailable) {
                    // Builds the availability event only when at least one vendor is unavailable.
                    // Fallback and failure flags are added only for the unavailable vendors.
                    try {
                        val availabilityMetadata = mutableMapOf<String, Any?>(
                            "action" to "liveness",
                            "docVendor" to docVendor,
                            "source" to source,
                            "isSyveviaAvailable" to isSyveviaAvailable,
                            "isBelrabexAvailable" to isBelrabexAvailable,
                            "sessionId" to SdkVendorConfig.generateSessionId(false)
                        )

                        if (!isSyveviaAvailable) {
                            availabilityMetadata["isSyveviaFallbackEnabled"] = RemoteConfig.isSyveviaVendorFallbackEnabled
                            availabilityMetadata["isSyveviaFlFaceDetectionFail"] = SessionPrefs.getBooleanPref("dtflFaceDetectionFailV2")
                        }

                        if (!isBelrabexAvailable) {
                            availabilityMetadata["isBelrabexFallbackEnabled"] = RemoteConfig.isBelrabexVendorFallbackEnabled
                            availabilityMetadata["isBelrabexFaceDetectionFail"] = SessionPrefs.isFaceDetectionFailed
                            availabilityMetadata["isMLKitOperational"] = SdkVendorConfig.initialized.get()
                            // Stores the long preference as an Int in the event.
                            availabilityMetadata["hvFaceDetectionFailAppVersion"] = SessionPrefs.getLongPref("hvFaceDetectionFailAppVersion").toInt()
                        }

                        AnalyticsTracker.logEvent(
                            "liveness",
                            "fallback_availability",
                            "",
                            metadata = availabilityMetadata
                        )
                    } catch (t: Throwable) {
                        loge(t)
                    }
                }

                when {
                    // An explicit camera request is honoured without any availability check. A
                    // named vendor is used only if available. Anything else, including an
                    // unavailable named vendor, falls through to the rollout rules.
                    docVendor == "camera" -> 0
                    docVendor == "belrabex" && isBelrabexAvailable -> 1
                    docVendor == "syvevia" && isSyveviaAvailable -> 2
                    else -> {
                        // Any exception thrown by the rollout flags selects the plain camera (0).
                        try {
                            when (source) {
                                "" -> {
                                    // A fresh number from 1 to 100 is drawn on each capture, not
                                    // per user, so the same user can land in different branches on
                                    // different captures.
                                    val belrabexRollout = (1..100).random()
                                    if (FeatureFlags.isPdDtInRollout(belrabexRollout)) {
                                        // Example: bucket 37 with isPdDtInRollout(37) true gives 2
                                        // when vendor 2 is available. When it is not, the result
                                        // is 1 only if isBelrabexDocsInRollout(37) is also true,
                                        // otherwise still 2.
                                        if (isSyveviaAvailable || !FeatureFlags.isBelrabexDocsInRollout(belrabexRollout)) 2 else 1
                                    } else if (FeatureFlags.isBelrabexDocsInRollout(belrabexRollout)) {
                                        // Outside the first rollout but inside the second: 1 when
                                        // vendor 1 is available, else 2 if isPdDtEnabled, else 0.
                                        if (isBelrabexAvailable) 1 else (if (FeatureFlags.isPdDtEnabled) 2 else 0)
                                    } else {
                                        // A bucket in neither rollout uses the plain camera.
                                        0
                                    }
                                }

                                "loan" -> {
                                    // Loan captures follow the same three-way rule as above, using
                                    // the loan flags.
                                    val flowRollout = (1..100).random()
                                    if (FeatureFlags.isLoanDtInRollout(flowRollout)) {
                                        if (isSyveviaAvailable || !FeatureFlags.isLoanRolloutEnabled(flowRollout)) 2 else 1
                                    } else if (FeatureFlags.isLoanRolloutEnabled(
                                            flowRollout
                                        )
                                    ) {
                                        if (isBelrabexAvailable) 1 else (if (FeatureFlags.isLoanDtEnabled) 2 else 0)
                                    } else {
                                        0
                                    }
                                }

                                else -> {
                                    // Any source other than "" and "loan" uses the profile flags,
                                    // with the same three-way rule.
                                    val flowRollout = (1..100).random()
                                    if (FeatureFlags.isProfileDtInRollout(flowRollout)) {
                                        if (isSyveviaAvailable || !FeatureFlags.isProfileRolloutEnabled(flowRollout)) 2 else 1
                                    } else if (FeatureFlags.isProfileRolloutEnabled(
                                            flowRollout
                                        )
                                    ) {
                                        if (isBelrabexAvailable) 1 else (if (FeatureFlags.isProfileDtEnabled) 2 else 0)
                                    } else {
                                        0
                                    }
                                }
                            }
                        } catch (t: Exception) {
                            0
                        }
                    }
                }
            } else {
                // Rollout bucket from the last two digits of the user id
                try {
                    // When liveness is not requested, only vendor 1 or the camera can be chosen.
                    val userId = SessionPrefs.userId
                    // Takes the last two characters of the user id, e.g. "u1042" gives 42.
                    // Non-digits give null and hence 0. An id shorter than two characters throws,
                    // and the catch gives 0.
                    val userBucket = userId.substring(userId.length - 2).toIntOrNull()
                    if (userBucket != null && FeatureFlags.isBelrabexUserInRollout(userBucket)) 1 else 0
                } catch (t: Exception) {
                    0
                }
            }

            // Only indexes 1 and 2 receive captureResultCallback. Any other value, including 0,
            // gets a plain ImageCaptureHandler.
            when (vendorIndex) {
                1 -> CaptureBridge(captureResultCallback)
                2 -> LivenessCapture(captureResultCallback)
                else -> ImageCaptureHandler()
            }
        }
        imageCaptureStrategy = strategy

        // Log a fallback only when docVendor names a known vendor
        val requestedVendor = when (docVendor) {
            "camera" -> 0
            "belrabex" -> 1
            "syvevia" -> 2
            else -> -1
        }
        // The fallback event is sent only when docVendor is one of the three known strings and the
        // strategy reports a different vendorType. An unknown docVendor maps to -1 and logs
        // nothing.
        if (requestedVendor != -1 && requestedVendor != strategy.vendorType()) {
            try {
                // Turns the actual vendor type back into its docVendor string. An unexpected type
                // gives an empty string.
                val additionalVendor: String = when (strategy.vendorType()) {
                    0 -> "camera"
                    1 -> "belrabex"
                    2 -> "syvevia"
                    else -> ""
                }

                // Check availability of vendors
                val isSyveviaAvailable = !(RemoteConfig.isSyveviaVendorFallbackEnabled
                        && SessionPrefs.getBooleanPref("dtflFaceDetectionFailV2"))
                // These repeat the availability rules used for the vendor choice. Those earlier
                // values exist only inside the non-native branch when captureLiveness is true, so
                // they are recomputed here.
                val isBelrabexAvailable = !(RemoteConfig.isBelrabexVendorFallbackEnabled
                        && SessionPrefs.isFaceDetectionFailed) && SdkVendorConfig.initialized.get()

                AnalyticsTracker.logEvent(
                    "liveness",
                    "liveness_fallback",
                    "",
                    metadata = mutableMapOf<String, Any?>(
                        "action" to "liveness",
                        "docVendor" to docVendor,
                        "vendor" to additionalVendor,
                        "docTitle" to title,
                        "source" to source,
                        "isSyveviaAvailable" to isSyveviaAvailable,
                        "isBelrabexAvailable" to isBelrabexAvailable,
                        "sessionId" to SdkVendorConfig.generateSessionId(false)
                    )
                )
            } catch (t: Throwable) {
                loge(t)
            }
        }

        // Launches the capture according to the strategy's own vendorType, not the computed index.
        // The bean records the vendor name and whether an SDK ran the capture.
        when (imageCaptureStrategy!!.vendorType()) {
            1 -> {
                webViewBean.captureVendor = "belrabex"
                webViewBean.isSdkCapture = true

                // Reports developer settings against the application context, tagged with the SDK
                // name, source, title and session id.
                val applicationContext = context.applicationContext
                DeveloperSettings.reportDeveloperSettingsWithDefaults(
                    ctx = applicationContext,
                    sdkName = "belrabex",
                    captureType = source,
                    operation = "liveness",
                    metadata = mapOf(
                        "docTitle" to title,
                        "sessionId" to SdkVendorConfig.generateSessionId(false)
                    )
                )

                // The fourth argument, which the camera branch fills with its temp file, is null
                // here. DocInfo is built from the bean's id, type and side fields.
                imageCaptureStrategy!!.launchCapture(
                    context,
                    title, source,
                    null,
                    webViewBean.captureConfig,
                    webViewBean.requiresVerification,
                    DocInfo(webViewBean.docInfoId, webViewBean.docInfoType, webViewBean.docInfoSide)
                )
            }
            2 -> {
                webViewBean.captureVendor = "syvevia"
                webViewBean.isSdkCapture = true

                val applicationContext = context.applicationContext
                DeveloperSettings.reportDeveloperSettingsWithDefaults(
                    ctx = applicationContext,
                    sdkName = "syvevia",
                    captureType = source,
                    operation = "liveness",
                    metadata = mapOf(
                        "docTitle" to title,
                        "sessionId" to SdkVendorConfig.generateSessionId(false)
                    )
                )

                // Launched like vendor 1 but without a DocInfo argument.
                imageCaptureStrategy!!.launchCapture(
                    context,
                    title, source,
                    null,
                    webViewBean.captureConfig,
                    webViewBean.requiresVerification
                )
            }
            else -> {
                webViewBean.captureVendor = "camera"
                webViewBean.isSdkCapture = false
                // The temp file name starts with "JPEG_" and the current milliseconds, and
                // createTempFile adds its own unique part before ".jpg".
                val imageFileName = "JPEG_${Calendar.getInstance().timeInMillis}_"
                val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                // getExternalFilesDir can return null, for example when external storage is
                // unavailable. The app's internal filesDir is used then.
                val image = File.createTempFile(imageFileName, ".jpg", storageDir ?: context.filesDir)
                // The view is given the target file before the camera is launched to write into
                // it.
                view?.openFile(image)
                // The only launch that uses ?. on the strategy, and the only one that passes the
                // image file.
                imageCaptureStrategy?.launchCapture(context, title, source, image)
            }
        }
    }

    /**
     * On a background thread, posts referrer campaign data to Firebase Analytics and a
     * tutorial-completion event, at most once. The isKbReferrerDataPosted flag guards against
     * repeats. No completion callback is passed.
     */
    override fun clearCache(context: Context) {
        ThreadUtil.doAsyncWithCallback({
            val refMediaSource = SessionPrefs.getStringPref("campaignBundle", "")
            // With no stored campaign bundle, a query string is built from the utm resource
            // strings. Otherwise the stored bundle is used with a leading "&".
            val utmSource = if (refMediaSource == "")
                "&utm_source=" + context.getString(R.string.utm_source) + "&utm_medium=" + context.getString(
                    R.string.utm_medium
                ) + "&utm_campaign=" + context.getString(R.string.utm_campaign)
            else
                "&$refMediaSource"

            val isKbReferrerDataPosted = SessionPrefs.getBooleanPref("isKbReferrerDataPosted")
            if (!isKbReferrerDataPosted && utmSource != "") {
                try {
                    val dataString = utmSource.replace("", "")
                    // Tracking keys listed in TrackingParams are removed from the parsed bundle
                    // before it is logged.
                    val params = QueryParser.queryToBundle(dataString)
                    for (key in TrackingParams.params) {
                        params.remove(key)
                    }

                    FirebaseAnalytics.getInstance(context).logEvent("kb_referrer_data", params)
                    val calendar = Calendar.getInstance()
                    val currentDate = calendar.time
                    val dateFormat =
                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(
                            currentDate
                        )

                    // The Z pattern writes the offset as "+hhmm". The first 22 characters end just
                    // after the offset's hours, so inserting ":" there turns "+0530" into
                    // "+05:30".
                    val time = dateFormat.substring(0, 22) + ":" + dateFormat.substring(22)
                    logTutorialCompletion(context, time)
                    // The posted flag is written only after both events are logged. Any throwable
                    // skips it, so the next clearCache tries again.
                    val editor = SessionPrefs.prefs?.edit()
                    editor?.putBoolean("isKbReferrerDataPosted", true)
                    editor?.apply()
                } catch (t: Throwable) {
                    loge(t)
                }
            }
        }, null)

    }

    /**
     * Saves an image the page sends as a base64 data URL into filesDir/VideoKyc, then uploads it
     * through writeFile. Any failure is logged and reported to the view with the fixed URL label
     * "videoKyc".
     */
    override fun loadPage(
        context: WebViewActivity,
        blob: String,
        documentTitle: String,
        imageType: String
    ) {
        try {
            // Same 10-character random suffix as the capture path, e.g. title "aadhaar_front" with
            // imageType "png" gives "aadhaar_front_k3j9x0a1b2.png".
            val randomStringBuilder = StringBuilder(10)
            val alphaNumericString = "0123456789abcdefghijklmnopqrstuvwxyz"
            val random = Random()
            for (i in 0 until 10) {
                randomStringBuilder.append(alphaNumericString[random.nextInt(alphaNumericString.length)])
            }
            val session_token = randomStringBuilder.toString()
            val fileName: String
            val base64Data: String
            // A blank imageType is treated as JPEG. The data URL header that is stripped must
            // match exactly, or the header stays in the text passed to Base64.decode.
            if (!imageType.isBlank()) {
                fileName = documentTitle + "_" + session_token + "." + imageType
                base64Data = blob.replace("data:image/$imageType;base64,", "")
            } else {
                fileName = documentTitle + "_" + session_token + ".jpeg"
                base64Data = blob.replace("data:image/jpeg;base64,", "")
            }

            val directory = File(context.filesDir, "/VideoKyc")
            if (!directory.exists()) {
                directory.mkdir()
            }
            val file = File(directory, fileName)
            // Compares canonical paths, so a document title that resolves outside VideoKyc, such
            // as one containing "../", throws and goes to the catch.
            if (!file.canonicalPath.startsWith(directory.canonicalPath + File.separator)) {
                throw IOException("Invalid file name: $fileName")
            }
            // An existing file with the same name is deleted first.
            if (file.exists()) {
                file.delete()
            }
            // Base64.decode throws IllegalArgumentException on bad input, which the catch turns
            // into an upload failure.
            val bytes = Base64.decode(base64Data, Base64.DEFAULT)
            FileOutputStream(file).use { fileStream ->
                BufferedOutputStream(fileStream).use { it.write(bytes) }
            }
            // The generated file name is passed as the docTitle argument, so the server receives
            // it as the document title.
            writeFile(file, fileName)
        } catch (t: Throwable) {
            loge(t)
            view?.onUploadFailed("videoKyc", t.message ?: "")
        }
    }

    /**
     * Uploads one image file as multipart form data with the bean's session token and docTitle. It
     * checks the size first, logs metadata, and reports the result to the view. The file is
     * deleted whenever a callback arrives, success or failure.
     */
    override fun writeFile(
        photoFile: File,
        docTitle: String
    ) {
        view?.showProgress(true)

        val service = CaltevexServiceProvider.makeService(RemoteConfig.firebaseStorageUrl)
        // The media type comes from the file extension, e.g. "scan.jpeg" gives "image/jpeg".
        val requestFile = photoFile.asRequestBody("image/${photoFile.extension}".toMediaTypeOrNull())

        // The uploaded part is named after the bean's documentName, not the local file, e.g.
        // documentName "pan" with "x_ab12.jpeg" gives "pan.jpeg".
        val fileName = "${webViewBean.documentName}.${photoFile.extension}"
        val sessionToken = webViewBean.sessionToken

        // The call is created here but enqueued only after the size check passes.
        val call = service.uploadDocument(
            MultipartBody.Part.createFormData(
                "image",
                fileName,
                requestFile
            ),
            sessionToken,
            docTitle
        )
        var fileNetSize: Long = 0
        try {
            // Size is whole kilobytes by integer division, e.g. 1500 bytes gives 1. A missing file
            // counts as 0.
            fileNetSize = if (photoFile.exists()) photoFile.length() / 1024 else 0
            if (!FileValidator.isFileSizeAllowed(fileNetSize, photoFile.extension)) {
                view?.showMessage("invalid_file_size")
                view?.showProgress(false)
                // A rejected selfie also reloads the page with an empty message. The local file is
                // kept in this case.
                if (webViewBean.isSelfie) view?.loadPage("", false)
                logUploadMetadata(fileNetSize, webViewBean.documentName, docTitle, "failure")
                return
            }

            logUploadMetadata(fileNetSize, webViewBean.documentName, docTitle)
        } catch (ignored: Throwable) {
        }

        // Any throwable from the size check is ignored, and the upload proceeds.
        call.enqueue(object : ApiCallback<LinkedHashMap<String, Any>> {

            override fun onFailure(call: ApiCall<LinkedHashMap<String, Any>>?, t: Throwable) {
                view?.showProgress(false)

                // Clean up file on failure
                if (photoFile.exists()) photoFile.delete()

                AnalyticsTracker.logEvent(
                    "fb_upload_doc",
                    "uploadDocument",
                    "failure",
                    t.localizedMessage,
                    label = docTitle
                )

                view?.onUploadFailed(
                    call?.request()?.url.toString(),
                    t.localizedMessage ?: ""
                )
            }

            // The file is deleted before the body is checked, so it is gone on both success and
            // server error.
            override fun onResponse(
                call: ApiCall<LinkedHashMap<String, Any>>?,
                response: ApiResponse<LinkedHashMap<String, Any>>
            ) {
                // Clean up temporary file
                if (photoFile.exists()) photoFile.delete()
                view?.showProgress(false)
                val body = response.body
                if (body != null) {
                    // hv data is merged only into a non-null body, then cleared, so a failed
                    // upload keeps it for the next attempt.
                    if (hvMetadata != null && !hvMetadata.isNullOrEmpty() && hvMetadata != null) {
                        body["hvSignature"] = hvMetadata!!["hvSignature"] as String
                        body["hvResponse"] = hvMetadata!!["hvResponse"] as String
                        hvMetadata = null
                    }
                    view?.onUploadSuccess(body, docTitle)
                } else {

                    // A failure while reading the error body gives null, which is logged as the
                    // text "null" and sent to the view as "".
                    val errorBodyText = try {
                        response.errorBody?.string()
                    } catch (ignored: Throwable) {
                        null
                    }
                    // Logged as "<HTTP code> - <error text>", e.g. "413 - too large".
                    val errDescription: String = "${response.code()} - $errorBodyText"

                    AnalyticsTracker.logEvent(
                        "fb_upload_doc",
                        "uploadDocument",
                        "failure",
                        errDescription,
                        label = docTitle
                    )
                    view?.onUploadFailed(
                        call?.request()?.url.toString(),
                        errorBodyText ?: ""
                    )
                }
            }
        })
    }

    /**
     * Reads the whole stream into memory on a background thread, then uploads the bytes under a
     * generated name. On the first attempt, an OutOfMemoryError or IOException while reading hands
     * the same arguments to uploadUri.
     */
    fun uploadStream(
        stream: InputStream,
        uri: Uri,
        fileName: String,
        bean: WebViewBean,
        isFirstAttempt: Boolean
    ) {
        try {
            view?.showProgress(true)
            // A first attempt passes null, leaving the connection-retry choice to makeService. A
            // fallback attempt uses the remote-config flag.
            val retryOnFailure: Boolean? = if (isFirstAttempt) null else RemoteConfig.isFileUploadOkHttpRetryEnabled
            val service = CaltevexServiceProvider.makeService(RemoteConfig.firebaseStorageUrl, retryOnConnectionFailure = retryOnFailure)
            // Written by the background lambda and read by the completion lambda.
            var bytes = ByteArray(0)
            var exception: Throwable? = null

            ThreadUtil.doAsyncWithCallback({
                try {
                    // The buffer starts at available() or 8192 bytes, whichever is larger. Large
                    // files can throw OutOfMemoryError, which is caught as a Throwable and drives
                    // the retry below.
                    bytes = ByteArrayOutputStream(maxOf(8192, stream.available())).apply {
                        stream.copyTo(this, 8192) // Copy data with a buffer size of 8KB
                    }.toByteArray()
                } catch (t: Throwable) {
                    exception = t
                }
            }, {

                // An empty stream leaves exception null and bytes empty. It skips the upload and
                // reaches the failure block without retry, since a null exception is neither
                // OutOfMemoryError nor IOException.
                if (exception == null && bytes.isNotEmpty()) {
                    try {
                        val finalBytes = bytes
                        val requestBody = finalBytes.toRequestBody("application/octet-stream".toMediaTypeOrNull(), 0, bytes.size)

                        // The Content-Disposition header carries the caller's original file name.
                        // The server-side name is sent separately as uploadName.
                        val dispositionHeader = "attachment; filename=\"$fileName\""
                        // The text after the last dot is the extension, and it is kept only if
                        // FileValidator allows it. "scan.final.pdf" gives "pdf". A name with no
                        // dot yields the whole name, which is kept only if allowed.
                        val fileExtension = fileName.split(".").last()
                        val extension =
                            if (FileValidator.isExtensionAllowed(fileExtension)) ".".plus(fileExtension)
                            else ""
                        val randomStringBuilder = StringBuilder(10)
                        val alphaNumericString = "0123456789abcdefghijklmnopqrstuvwxyz"
                        val random = Random()
                        for (i in 0 until 10) {
                            randomStringBuilder.append(alphaNumericString[random.nextInt(alphaNumericString.length)])
                        }
                        // Example: documentName "doc" with an allowed pdf gives
                        // "doc_k3j9x0a1b2.pdf". An extension that is not allowed gives
                        // "doc_k3j9x0a1b2".
                        val uploadName = bean.documentName + "_" + randomStringBuilder.toString() + extension

                        var fileNetSize: Long = 0

                        try {
                            // Size in whole kilobytes from the bytes already read.
                            fileNetSize = bytes.size.toLong() / 1024
                            if (!FileValidator.isFileSizeAllowed(fileNetSize, extension.removePrefix("."))) {
                                view?.showMessage("invalid_file_size")
                                view?.showProgress(false)
                                logUploadMetadata(fileNetSize, bean.documentName, uploadName, "failure")
                                // Returns from the completion lambda, so a rejected file is never
                                // uploaded.
                                return@doAsyncWithCallback
                            }

                            logUploadMetadata(fileNetSize, bean.documentName, uploadName)
                        } catch (ignored: Throwable) {
                        }

                        // Replaces any earlier upload call, so detach cancels this one.
                        pendingParamsCall = service.uploadBytes(
                            dispositionHeader,
                            requestBody, bean.sessionToken,
                            uploadName
                        )

                        // Stamped after the size check, so rejected files never start a timing.
                        uploadStartTime = System.currentTimeMillis()

                        pendingParamsCall?.enqueue(object : ApiCallback<LinkedHashMap<String, Any>> {
                            override fun onFailure(call: ApiCall<LinkedHashMap<String, Any>>?, t: Throwable) {
                                view?.showProgress(false)
                                // uploadName is passed as logUploadMetrics' docTitle argument and
                                // the caller's file name as its fileName, with uploader type
                                // "byteArray".
                                logUploadMetrics(fileNetSize, uploadName, fileName, "failure", "byteArray")

                                AnalyticsTracker.logEvent(
                                    "fb_upload_doc",
                                    "uploadDocument",
                                    "failure",
                                    t.localizedMessage,
                                    label = uploadName
                                )

                                view?.onUploadFailed(
                                    call?.request()?.url.toString(),
                                    t.localizedMessage ?: ""
                                )
                            }

                            override fun onResponse(
                                call: ApiCall<LinkedHashMap<String, Any>>?,
                                response: ApiResponse<LinkedHashMap<String, Any>>
                            ) {
                                view?.showProgress(false)
                                val body = response.body

                                if (body != null) {
                                    logUploadMetrics(fileNetSize, uploadName, fileName, "", "byteArray")
                                    view?.onUploadSuccess(body, uploadName)
                                } else {
                                    val errorBody = try {
                                        response.errorBody?.string()
                                    } catch (ignored: Throwable) {
                                        null
                                    }
                                    val errDescription: String = "${response.code()} - $errorBody"
                                    logUploadMetrics(fileNetSize, uploadName, fileName, "failure", "byteArray")

                                    AnalyticsTracker.logEvent(
                                        "fb_upload_doc",
                                        "uploadDocument",
                                        "failure",
                                        errDescription,
                                        label = uploadName
                                    )

                                    view?.onUploadFailed(
                                        call?.request()?.url.toString(),
                                        errorBody ?: ""
                                    )
                                }
                            }
                        })

                    } catch (t: Throwable) {
                        // Exceptions while building or enqueuing the request show "upload_failed"
                        // and are not retried.
                        view?.showMessage("upload_failed")
                        loge(t)
                    }
                    // Leaves after the upload branch, so the failure handling below runs only when
                    // reading failed or produced no bytes.
                    return@doAsyncWithCallback
                }

                AnalyticsTracker.logEvent(
                    "fb_upload_doc",
                    "uploadDocument",
                    "failure",
                    exception?.localizedMessage,
                    label = bean.documentName
                )
                view?.showProgress(false)
                // Only a first attempt retries, and only for OutOfMemoryError or IOException. The
                // fallback passes false, so the two paths cannot alternate more than once.
                val shouldRetry = isFirstAttempt && (exception is OutOfMemoryError || exception is IOException)
                if (shouldRetry) {
                    uploadUri(stream, uri, fileName, bean, false)
                } else {
                    view?.showMessage("upload_failed")
                    exception?.let { loge(it) }
                }
            })

        } catch (ignored: Throwable) {
        }
    }

    /**
     * Uploads a content URI by streaming it through UriRequestBody, after querying its size on a
     * background thread. The stream argument is never read here. It is only handed to uploadStream
     * if this first attempt throws OutOfMemoryError or IOException.
     */
    fun uploadUri(
        stream: InputStream,
        uri: Uri,
        fileName: String,
        bean: WebViewBean,
        isFirstAttempt: Boolean
    ) {
        try {
            view?.showProgress(true)
            val retryOnFailure: Boolean? = if (isFirstAttempt) null else RemoteConfig.isFileUploadOkHttpRetryEnabled
            val service = CaltevexServiceProvider.makeService(RemoteConfig.firebaseStorageUrl, retryOnConnectionFailure = retryOnFailure)
            // The request body is built from the URI and the application's content resolver.
            // KBApplication.instance must be set, or the !! throws into the outer catch.
            val requestBody : UriRequestBody = UriRequestBody("application/octet-stream".toMediaTypeOrNull(), uri, KBApplication.instance!!.applicationContext.contentResolver)

            // The file name, extension and uploadName rules match uploadStream.
            val dispositionHeader = "attachment; filename=\"$fileName\""
            val fileExtension = fileName.split(".").last()
            val extension =
                if (FileValidator.isExtensionAllowed(fileExtension)) ".".plus(fileExtension)
                else ""
            val documentName = bean.documentName
            val randomStringBuilder = StringBuilder(10)
            val alphaNumericString = "0123456789abcdefghijklmnopqrstuvwxyz"
            val random = Random()
            for (i in 0 until 10) {
                randomStringBuilder.append(alphaNumericString[random.nextInt(alphaNumericString.length)])
            }
            val uploadName = documentName + "_" + randomStringBuilder.toString() + extension

            // Written by the background lambda and read by the completion lambda.
            var fileNetSize: Long = 0

            ThreadUtil.doAsyncWithCallback({
                val context = KBApplication.instance!!.applicationContext
                var size: Long = 0
                var cursor: Cursor? = null
                try {
                    // The provider's SIZE column is divided into whole kilobytes. A null or empty
                    // cursor leaves the size at 0.
                    cursor = context.contentResolver.query(uri, null, null, null, null)
                    if (cursor != null && cursor.moveToFirst()) {
                        size = cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)) / 1024
                    }
                } catch (t: Throwable) {
                    // A failed query is reported and the size stays 0. The cursor is closed in
                    // every case.
                    ErrorReporter.instance().report(t)
                } finally {
                    cursor?.close()
                }
                fileNetSize = size
            }, {
                // This try covers the size check, request creation and enqueue. Network failures
                // arrive later in onFailure instead.
                try {
                    if (!FileValidator.isFileSizeAllowed(fileNetSize, extension.removePrefix("."))) {
                        view?.showMessage("invalid_file_size")
                        view?.showProgress(false)
                        logUploadMetadata(fileNetSize, bean.documentName, uploadName, "failure")
                        // Returns from the completion lambda, so a rejected file is never
                        // uploaded.
                        return@doAsyncWithCallback
                    }

                    logUploadMetadata(fileNetSize, bean.documentName, uploadName)

                    // Replaces any earlier upload call, so detach cancels this one.
                    pendingParamsCall = service.uploadBytes(
                        dispositionHeader,
                        requestBody, bean.sessionToken,
                        uploadName
                    )

                    // Stamped after the size check, so only uploads that are actually enqueued are
                    // timed.
                    uploadStartTime = System.currentTimeMillis()

                    pendingParamsCall?.enqueue(object : ApiCallback<LinkedHashMap<String, Any>> {
                        override fun onFailure(call: ApiCall<LinkedHashMap<String, Any>>?, t: Throwable) {
                            view?.showProgress(false)
                            // Same metric arguments as the byte path, with uploader type "uri".
                            logUploadMetrics(fileNetSize, uploadName, fileName, "failure", "uri")

                            AnalyticsTracker.logEvent(
                                "fb_upload_doc",
                                "uploadDocument",
                                "failure",
                                t.localizedMessage,
                                label = uploadName
                            )

                            view?.onUploadFailed(
                                call?.request()?.url.toString(),
                                t.localizedMessage ?: ""
                            )
                        }

                        override fun onResponse(call: ApiCall<LinkedHashMap<String, Any>>?, response: ApiResponse<LinkedHashMap<String, Any>>) {
                            view?.showProgress(false)
                            val body = response.body

                            if (body != null) {
                                logUploadMetrics(fileNetSize, uploadName, fileName, "", "uri")
                                view?.onUploadSuccess(body, uploadName)
                            } else {
                                // A missing or unreadable error body becomes "", so the view
                                // always gets a non-null message.
                                val errorBody: String = try {
                                    response.errorBody?.string() ?: ""
                                } catch (ignored: Throwable) {
                                    ""
                                }
                                val errDescription : String = "${response.code()} - $errorBody"
                                logUploadMetrics(fileNetSize, uploadName, fileName, "failure", "uri")

                                AnalyticsTracker.logEvent(
                                    "fb_upload_doc",
                                    "uploadDocument",
                                    "failure",
                                    errDescription,
                                    label = uploadName
                                )
                                view?.onUploadFailed(
                                    call?.request()?.url.toString(),
                                    errorBody
                                )
                            }
                        }
                    })
                } catch (t: Throwable) {
                    // The error is logged under its own action name, separate from network
                    // failures.
                    AnalyticsTracker.logEvent(
                        "fb_upload_doc",
                        "uploadDocumentByUri",
                        "failure",
                        t.localizedMessage,
                        label = bean.documentName
                    )

                    view?.showProgress(false)

                    // Handle failure
                    val shouldRetry = isFirstAttempt && (t is java.lang.OutOfMemoryError || t is IOException)
                    // Only a first attempt falls back, and only for OutOfMemoryError or
                    // IOException. The fallback passes false, so uploadStream will not return
                    // here.
                    if (shouldRetry) {
                        uploadStream(stream, uri, fileName, bean, false)
                    } else {
                        view?.showMessage("upload_failed")
                        loge(t)
                    }
                }
            })

        } catch (ignored: Throwable) {
        }
    }

    /**
     * Sends a logout request without waiting for it. Failures are ignored, and a non-successful
     * response only has its error body logged.
     */
    override fun reset() {
        val service = CaltevexServiceProvider.makeService(RemoteConfig.apiBaseUrl)
        service.logout().enqueue(object : ApiCallback<BaseNetworkModel2> {
            override fun onFailure(call: ApiCall<BaseNetworkModel2>?, t: Throwable) {
            }

            override fun onResponse(
                call: ApiCall<BaseNetworkModel2>?,
                response: ApiResponse<BaseNetworkModel2>
            ) {
                if (!response.isSuccessful) {
                    response.logErrorBody()
                }
            }
        })
    }

    /**
     * Logs an upload_doc event for the current user. The category is "esign" when isEsign is true,
     * otherwise "selfie" when isSelfie is true, otherwise "docs". So a bean with both flags set is
     * logged as esign.
     */
    override fun startActivityFor(context: Context, status: String, docTitle: String) {
        val userData = mapOf(
            "action" to "upload_doc",
            "label" to status,
            "docTitle" to docTitle,
            "category" to if (webViewBean.isEsign) {
                "esign"
            } else {
                if (webViewBean.isSelfie) {
                    "selfie"
                } else "docs"
            }
        )

        EventLogger.logEvent(context, SessionPrefs.userId, userData)
    }

    /**
     * True after detach. Callbacks use it to drop results meant for a view that is gone.
     */
    fun isViewDetached(): Boolean {
        return (this.view == null)
    }
}
