/*
 * Runs an Aadhaar document verification flow. onCreate reads the document title and an optional
 * paperless rollout config from the intent. It then does one of three things: shows a password
 * screen for a file already saved, starts the tathya web flow at once, or loads a script whose
 * success callback calls startVerification. Every screen goes through showFragment under one tag,
 * which currentFragment and back handling rely on, while error screens sit on top under their own
 * tag. The tathya callbacks turn request models into JSON messages keyed by "method" and send them
 * through the WebMessageBridge made in startVerification, so that bridge must exist before they
 * fire.
 */
package com.caltevex.android.nortarel

import app.device.loge
import aadhaar.webview.AadhaarErrorFragment
import aadhaar.webview.AadhaarErrorFragment.ErrorType
import aadhaar.webview.AadhaarWebViewFragment
import aadhaar.webview.NortaRelUploadFragment
import aadhaar.webview.PdfPasswordFragment
import app.analytics.EventLogger
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.caltevex.android.KBApplication
import com.caltevex.android.R
import com.caltevex.android.helper.utils.DotProgressBar
import com.caltevex.android.permissions.PermissionsActivity
import app.config.RemoteConfig
import app.core.BaseActivity
import app.databinding.ProgressBarBinding
import app.install.referrer.PackageInfoUtils
import java.io.File
import kyc.aadhaar.AadhaarCallback
import kyc.aadhaar.AadhaarFlowView
import kyc.aadhaar.AadhaarScriptContract
import kyc.aadhaar.AadhaarScriptLoader
import kyc.aadhaar.ScriptLoadCallback
import app.kyc.models.GetCaptchaRequest
import app.kyc.models.SubmitAadhaarRequest
import app.kyc.models.SubmitOtpRequest
import org.json.JSONObject
import app.device.AadhaarFiles
import app.device.TokenStore
import app.nortarel.TathyaPresenterImpl
import app.nortarel.AadhaarWebViewFragment as TathyaWebViewFragment
import kyc.aadhaar.AadhaarFileSaveTask
import ui.IntegrityApiClient
import app.nortarel.WebMessageBridge
import update.ExitConfirmDialog
import update.UpdateDialog
import app.bitrate.ThreadUtil as AsyncTasks
import app.bitrate.SessionPrefs

/**
 * Acts as the single router for the script loader, the presenters and every hosted fragment's
 * callbacks. Each outcome ends either in a new fragment, a JSON message to the web page, or
 * setResult plus finish.
 */
class NortarelActivity : BaseActivity(), ScriptLoadCallback, AadhaarCallback, PdfPasswordFragment.PdfPasswordListener,
    NortaRelUploadFragment.UploadCallbacks, AadhaarErrorFragment.ErrorListener {

    /**
     * Set in onCreate and nulled in onDestroy; while it is null, showProgress does nothing.
     */
    private var binding: ProgressBarBinding? = null
    /**
     * Only set on the script path in onCreate, which is why onDestroy checks isInitialized before
     * detaching it.
     */
    private lateinit var presenter: AadhaarScriptContract
    /**
     * Only set when the document is paperless and tathyaFlow is on; startVerification hands it to
     * the tathya fragment as its controller.
     */
    private lateinit var tathyaPresenter: AadhaarFlowView
    /**
     * Made only in the tathya branch of startVerification; showDocumentInfo, showDocumentStatus
     * and showAadhaarStatus all send through it.
     */
    private lateinit var tathyaCommunicator: WebMessageBridge
    /**
     * Assigned only when the intent carries "documentTitle"; otherwise onCreate finishes before
     * any other use.
     */
    private lateinit var documentTitle: String
    private lateinit var userId: String

    /**
     * Starts at 5 and is replaced from RemoteConfig only when the paperless config parses without
     * an exception.
     */
    var retryLimit = 5

    /**
     * True when the title contains "paperlessAadhaar" in any letter case.
     */
    private var paperlessAadhaar = false
    /**
     * Stays false unless the paperless config's rollout rule admits this user; it gates trackEvent
     * and the exit dialog on back press.
     */
    private var paperlessEnabled = false
    /**
     * Default 2, overridden by the config's "sharecodeType"; passed on to every fragment that
     * takes a share code.
     */
    private var shareCodeType = 2
    /**
     * Only read from RemoteConfig inside the paperless config block, so it is true only for
     * paperless titles with a parsable config.
     */
    private var tathyaFlow = false
    /**
     * When true, onResult returns error codes to the caller instead of showing the error screen,
     * and confirming exit finishes without RESULT_OK.
     */
    var suppressError = false
    /**
     * When true, each back press first logs an "okyc_back_pressed" event; it is reset to false
     * when a saved file is cleared.
     */
    var trackBackPress = false

    /**
     * Used to turn the request models into Gson JsonObjects before fields such as "method" and
     * "errMsg" are added.
     */
    val gson = GsonBuilder().create()

    companion object {
        const val defaultCode = 0

        @JvmStatic
        fun finishWithResult(activity: NortarelActivity) {
            activity.setResult(
                Activity.RESULT_OK,
                Intent()
            )
            activity.finish()
        }
    }

    /**
     * Launches PermissionsActivity on top and leaves this activity running.
     */
    override fun onPermissionsReady() {
        startActivity(
            Intent(this,PermissionsActivity::class.java)
        )
    }

    override fun onConnectionStateChanged(isConnected: Boolean) {

    }

    /**
     * The script loaded, so the chosen web flow can begin.
     */
    override fun onLoadSucceeded() {
        startVerification()
    }

    override fun onLoadFailed() {
        // Finishes without calling setResult, so the caller gets Android's default
        // RESULT_CANCELED.
        showToast(getLocalizedString("error_occured"))
        finish()
    }

    /**
     * Logs only when the document is paperless and the rollout enabled it. The optional keys are
     * added only when they are non-null, so trackEvent("okyc_fail", "x") sends action, label,
     * flow, time and result, in that order.
     */
    fun trackEvent(label: String, result: String? = null, errorCode: String? = null) {
        if (paperlessAadhaar && paperlessEnabled) {
            val bundle = linkedMapOf<String, String?>(
                "action" to "okyc",
                "label" to label,
                "flow" to documentTitle,
                "time" to System.currentTimeMillis().toString(),
            )

            errorCode?.let { bundle["errorCode"] = it }
            result?.let { bundle["result"] = it}

            EventLogger.logFirebaseEvent(
                "okyc", userId,
                bundle
            )
        }
    }

    fun clearUploadDetails() {
        // Runs off the main thread. Writing null through the preferences editor drops the stored
        // upload detail, and the saved document for this title is deleted too.
        AsyncTasks.doAsyncWithCallback({
            TokenStore.editor?.putString("FIRE_BASE_UPLOAD_DETAIL", null)?.apply()
            AadhaarFiles.deleteAadhaarFile(this@NortarelActivity, documentTitle)
        }, null)
    }

    private val currentFragment: Fragment?
        get() {
            // Returns null whenever the back stack is empty, even if a fragment is attached. It
            // finds only fragments shown through showFragment, not the error screen added under
            // "AadharErrorScreen".
            return if (supportFragmentManager.backStackEntryCount == 0)
                null
            else {
                supportFragmentManager.findFragmentByTag(
                    "tag"
                )
            }
        }

    fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().run {
            // Every call replaces the container's content under the shared "tag" and pushes a back
            // stack entry, so popBackStack restores the previous screen.
            replace(R.id.frame_container, fragment, "tag")
            addToBackStack(null)
            commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_nortarel, null, false)
        // Both the fragment container and the progress bar must be present in the layout
        var missingId = R.id.frame_container
        var progressBar: DotProgressBar? = null
        // missingId moves to the progress ID only after the container is found, so the exception
        // names the first view that is missing.
        if ((androidx.viewbinding.ViewBindings.findChildViewById<View>(view, R.id.frame_container) as FrameLayout?) != null) {
            missingId = R.id.progress
            progressBar = androidx.viewbinding.ViewBindings.findChildViewById<View>(view, R.id.progress) as DotProgressBar?
        }
        if (progressBar == null) {
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        }
        val root = view as ConstraintLayout
        binding = ProgressBarBinding(root, progressBar)
        setContentView(root)

        // The progress bar starts hidden.
        showProgress(false)
        userId = SessionPrefs.getUserId()
        // Without a document title there is nothing to verify, so the activity shows a toast and
        // finishes.
        if (intent != null && intent.getStringExtra("documentTitle") != null) {
            documentTitle = intent.getStringExtra("documentTitle") ?: ""
            paperlessAadhaar =
                documentTitle.contains(
                    "paperlessAadhaar",
                    ignoreCase = true
                )

            // The config is read only for paperless titles with a non-empty extra. Any parse
            // failure, a null value included, is swallowed and leaves the defaults set above.
            if (paperlessAadhaar && intent.hasExtra("paperlessConfig") && intent.getStringExtra(
                    "paperlessConfig"
                ) != ""
            ) {
                val paperlessConfig = intent.getStringExtra("paperlessConfig")
                try {
                    val json = JSONObject(paperlessConfig!!)
                    val rollout = json.optLong("enabled", 0L)
                    val rolloutPercentage = json.optLong("rolloutPercentage", 0L)
                    // For user id "1234567" the last two characters give 67, so a
                    // rolloutPercentage of 70 enables the rollout and 60 does not. Non-digit
                    // endings count as 0. An id shorter than two characters throws here, which
                    // leaves paperlessEnabled false.
                    val lastTwoDigits = userId.substring(userId.length - 2).toIntOrNull() ?: 0

                    // 1: rollout by the last two digits of the user id, 2: test users only
                    paperlessEnabled =
                        when (rollout.toInt()) {
                            1 -> (lastTwoDigits < rolloutPercentage)
                            2 -> SessionPrefs.isTestUser()
                            else -> false
                        }

                    shareCodeType = json.optLong("sharecodeType", 2).toInt()
                    tathyaFlow = RemoteConfig.isOkycEnabled
                    retryLimit = RemoteConfig.getCaptchaLength()
                } catch (ex: Exception) {

                }
            }

            // Errors are suppressed only if both the remote flag and the intent's boolean are
            // true.
            if (intent.hasExtra("suppressError")) {
                suppressError =
                    RemoteConfig.shouldSuppressOkycError && intent.getBooleanExtra("suppressError", false)
            }

            // The choice follows the same test as paperlessAadhaar, so a paperless title maps to
            // the zip and anything else to the PDF.
            val fileName =
                if (documentTitle.contains(
                        "paperlessAadhaar",
                        ignoreCase = true
                    )
                ) "paperlessAadhaar.zip" else "maskedAadhaar.pdf"

            // A saved file skips the web flow and goes straight to the password screen, unless the
            // paperless rollout is enabled; in that case the web flow always runs, even when a
            // file exists.
            if (File(filesDir, "aadhaar/$fileName").exists() && (!paperlessAadhaar || !paperlessEnabled))
                showFragment(
                    PdfPasswordFragment.newInstance(
                        documentTitle,
                        shareCodeType,
                        paperlessEnabled
                    )
                )
            else {
                // The tathya path starts right away, while the script path waits for
                // onLoadSucceeded or onLoadFailed.
                if (paperlessAadhaar && tathyaFlow) {
                    tathyaPresenter = TathyaPresenterImpl(this)
                    startVerification()
                } else {
                    presenter = AadhaarScriptLoader(this, this)
                    presenter.loadScript(documentTitle)
                }
            }
        } else {
            showToast(getLocalizedString("aadhaar_technical_error"))
            finish()
        }
    }

    /**
     * Chooses the tathya fragment when tathyaFlow is set. Otherwise it uses the Aadhaar web view
     * fragment, or an update dialog when the system web view is judged too old. It is called again
     * on retry and after the password screen is dismissed.
     */
    fun startVerification() {
        if (tathyaFlow) {
            val fragment = TathyaWebViewFragment()
            fragment.arguments = Bundle().apply {
                putString("USER_ID", userId)
                putString("documentTitle", documentTitle)
                putBoolean("paperlessOverlayEnabled", paperlessEnabled)
                putInt("paperlessOverlayShareCode", shareCodeType)
            }
            fragment.controller = tathyaPresenter

            // All these phrases are grouped under one display message in the fragment's
            // errorKeywords map.
            fragment.errorKeywords["Error while processing the request. Please retry."] = arrayListOf(
                "Error while submitting OTP",
                "Internal Server Error",
                "Unable to connect to backend service : /nortaRelService/api/oauth/downloadOfflineEkyc",
                "Internal Server Error during OTP Generation",
                "Unable to connect to check token endpoint",
                "Unable to connect to backend service : /generateOTPForOAuth",
                "INTERNAL_SERVER_ERROR",
                "Internal Server Error during Authentication",
                "Internal Server Error during Captcha Validation",
                "Error while downloading paperless xml",
                "Error occurred while login to UIDAI page",
                "Unable to crack captcha",
                "Error while generating Auth token",
                "Invalid authorization code:",
                "Error while calling redirection URL",
                "Failed to connect to",
                "Unable to connect to",
                "Unable to resolve host",
            )
            // The bridge wraps the fragment before it is shown, so page messages dispatched from
            // the show callbacks reach it.
            tathyaCommunicator = WebMessageBridge(this, paperlessAadhaar, fragment)
            showFragment(fragment)
        } else {
            val packageInfo = PackageInfoUtils.getPackageInfo(this)

            // WebView major versions up to 55 need an update; no package info also asks for one
            val shouldUpdateWebView = packageInfo?.let {
                try {
                    // "120.0.6099.230" gives a major version of 120, so no update is needed.
                    // "55.0.1" gives 55 and asks for one, and a non-numeric first part counts as
                    // 0, so it asks for one too.
                    val versionNames = it.versionName.split(".")
                    val mayor: Long = if ((versionNames.isEmpty() || !versionNames[0].matches(Regex("[0-9]+"))))
                        0 else java.lang.Long.parseLong(versionNames[0])
                    mayor <= 55
                } catch (ex: Exception) {
                    // A parse exception, such as a null versionName, is logged and treated as no
                    // update needed, so the flow proceeds.
                    val crashlytics = FirebaseCrashlytics.getInstance()
                    crashlytics.log("shouldUpdateWebView. Got Invalid versionName : " + it.versionName)
                    crashlytics.recordException(ex)
                    false
                }
            } ?: true

            if (!shouldUpdateWebView) {
                val fragment = AadhaarWebViewFragment()
                fragment.arguments = Bundle().apply {
                    putString("USER_ID", userId)
                    putString("documentTitle", documentTitle)
                    putBoolean("paperlessOverlayEnabled", paperlessEnabled)
                    putInt("paperlessOverlayShareCode", shareCodeType)
                }
                showFragment(fragment)
            } else {
                // Both buttons finish the activity without setting a result.
                val listener = object : UpdateDialog.UpdateDialogListener {
                    override fun onUpdate() {
                        finish()
                    }

                    override fun onLater() {
                        finish()
                    }
                }
                // The icon, title and store package all come from one test: package info exists
                // and its package name differs from the system web view package.
                val webViewInfo = PackageInfoUtils.getPackageInfo(this)
                val isChrome = webViewInfo != null && "com.google.android.webview" != webViewInfo.packageName
                val icon: Int = if (isChrome) R.drawable.ic_chrome else R.drawable.ic_webview
                val title: Int =
                    if (isChrome) R.string.google_chrome_app_title else R.string.android_system_webview_title
                val playStorePackage: String =
                    if (isChrome) "com.android.chrome" else "com.google.android.webview"
                UpdateDialog(this, icon, title, playStorePackage, listener).show()
            }
        }
    }

    /**
     * Shows or removes the progress bar; GONE also frees its layout space.
     */
    override fun showProgress(isShowing: Boolean) {
        binding?.run {
            if (isShowing)
                progressBar.visibility = View.VISIBLE
            else
                progressBar.visibility = View.GONE
        }
    }

    override fun onRetried() {
        // Restarts whichever web flow startVerification selects.
        startVerification()
    }

    override fun onCancelled() {
        finishWithResult(this)
    }

    /**
     * Checks screens in this order: an error screen on top handles the press itself; the password
     * screen, or any screen once the paperless rollout is enabled, asks for confirmation first;
     * any other screen finishes, after clearing a saved file if a web view was showing.
     */
    override fun onBackPressed() {

        if (trackBackPress){
            trackEvent("okyc_back_pressed")
        }

        val fragment =
            if (supportFragmentManager.backStackEntryCount != 0) supportFragmentManager.findFragmentByTag(
                "AadharErrorScreen"
            ) else null
        if (fragment is AadhaarErrorFragment) {
            fragment.onBackClicked()
        } else {
            val currentFragment = currentFragment
            if (currentFragment is PdfPasswordFragment || paperlessEnabled) {
                ExitConfirmDialog(
                    this, documentTitle, object : ExitConfirmDialog.ExitConfirmListener {
                        // Logs both the rollout event and a general event, clears saved upload
                        // data, then finishes with RESULT_OK unless errors are suppressed.
                        override fun onConfirm() {
                            trackEvent("okyc_go_back_clicked")
                            EventLogger.logEvent(
                                KBApplication.instance!!.applicationContext, SessionPrefs.getUserId(),
                                mapOf(
                                    "action" to documentTitle + "_go_back_clicked",
                                    "category" to "",
                                    "label" to "",
                                )
                            )
                            clearUploadDetails()
                            if (suppressError)
                                finish()
                            else
                                finishWithResult(this@NortarelActivity)
                        }
                    }).show()
            } else {

                if (currentFragment is AadhaarWebViewFragment || currentFragment is TathyaWebViewFragment) {
                    val fileName =
                        if (documentTitle.contains(
                                "paperlessAadhaar",
                                ignoreCase = true
                            )
                        ) "paperlessAadhaar.zip" else "maskedAadhaar.pdf"

                    // A file left by an unfinished web flow is deleted, so the next launch does
                    // not open the password screen for it.
                    if (File(filesDir, "aadhaar/$fileName").exists()) {
                        clearUploadDetails()
                        trackBackPress = false
                    }
                }
                // No setResult call here, so the caller receives RESULT_CANCELED.
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        try {
            // Each presenter exists on only one path, so each is detached only if it was
            // initialized; a detach failure is logged and destroy continues.
            if (::presenter.isInitialized) presenter.detach()
            if (::tathyaPresenter.isInitialized) tathyaPresenter.detach()
        } catch (e: Exception) {
            loge(e)
        }

        // Repeats the back-press cleanup, so a file is also removed when the activity is destroyed
        // while a web view is showing.
        if (currentFragment is AadhaarWebViewFragment || currentFragment is TathyaWebViewFragment) {
            val fileName =
                if (documentTitle.contains(
                        "paperlessAadhaar",
                        ignoreCase = true
                    )
                ) "paperlessAadhaar.zip" else "maskedAadhaar.pdf"

            if (File(filesDir, "aadhaar/$fileName").exists()) {
                clearUploadDetails()
                trackBackPress = false
            }
        }
        // Released last, because showProgress checks for null.
        binding = null
    }

    override fun showDocumentInfo(
        request: SubmitOtpRequest?,
        statusCode: String?,
        message: String?
    ) {
        // The request goes through a Gson round trip so its fields can be extended; a null request
        // or a parse failure yields an empty object.
        val data: JsonObject = try {
            if (request == null) {
                JsonObject()
            } else {
                val json: String = gson.toJson(request)
                JsonParser.parseString(json).asJsonObject
            }
        } catch (e: Exception) {
            JsonObject()
        }

        val zipFile = request?.base64Zip
        // Only a "200" status with a non-empty zip saves the file. The save task is posted to the
        // current thread's looper, and only while the bridge still holds its activity.
        if (statusCode == "200" && !zipFile.isNullOrEmpty()) {
            tathyaCommunicator.activityRef.get()?.also {
                Handler().post(AadhaarFileSaveTask(zipFile, it, tathyaCommunicator))
            }
        } else {
            // Otherwise the page receives the request fields plus errMsg and the "submit_otp_err"
            // method.
            data.addProperty("errMsg", message ?: "")
            data.addProperty("method", "submit_otp_err")
            val request = gson.toJson(data)
            tathyaCommunicator.dispatchMessage(request)
        }
    }

    override fun showDocumentStatus(
        request: SubmitAadhaarRequest?,
        statusCode: String?,
        eCode: String?,
        message: String?
    ) {
        val data: JsonObject = try {
            if (request == null) {
                JsonObject()
            } else {
                val json: String = gson.toJson(request)
                JsonParser.parseString(json).asJsonObject
            }
        } catch (e: Exception) {
            JsonObject()
        }

        // Success tells the page to switch to the OTP field and adds no errMsg.
        if (statusCode == "200") {
            data.addProperty("method", "switch_view")
            data.addProperty("field", "otp")
        } else {
            when (eCode ?: "") {
                "E0002" -> {
                    data.addProperty("field", "captcha")
                    data.addProperty("method", "pass_err")
                }
                "E0005" -> data.addProperty("method", "mobile_not_linked")
                "E0017" -> data.addProperty("method", "aadhaar_suspended")
                else -> {
                    val msg = message ?: ""
                    when {
                        // The checks run in order, so a message containing both "suspended" and
                        // "cancelled" maps to "aadhaar_suspended". Status "500" with no eCode and
                        // "Technical issue please try again" maps to "submit_aadhaar_other_err".
                        msg.contains("suspended", true) -> data.addProperty(
                            "method",
                            "aadhaar_suspended"
                        )
                        msg.contains("cancelled", true) -> data.addProperty(
                            "method",
                            "aadhaar_canceled"
                        )
                        msg.contains("technical issue please try", true) -> data.addProperty(
                            "method",
                            "submit_aadhaar_other_err"
                        )
                        msg.contains("exceeded maximum otp generation", true) -> data.addProperty(
                            "method",
                            "submit_aadhaar_err"
                        )
                        else -> data.addProperty("method", "submit_aadhaar_other_err")
                    }
                }
            }
            data.addProperty("errMsg", message ?: "")
        }

        val request = gson.toJson(data)
        tathyaCommunicator.dispatchMessage(request)
    }

    override fun showAadhaarStatus(request: GetCaptchaRequest?, message: String?, isReset: Boolean) {
        val data: JsonObject = try {
            if (request == null) {
                JsonObject()
            } else {
                val json: String = gson.toJson(request)
                JsonParser.parseString(json).asJsonObject
            }
        } catch (e: Exception) {
            JsonObject()
        }

        // isReset chooses "update_img" over "img_post"; errMsg is always sent, as an empty string
        // when the message is null.
        if (isReset)
            data.addProperty("method", "update_img")
        else data.addProperty("method", "img_post")

        data.addProperty("errMsg", message ?: "")
        val r = gson.toJson(data)
        tathyaCommunicator.dispatchMessage(r)
    }

    override fun onRetry() {
        // Retrying from this screen ends the activity with RESULT_OK and no extras.
        finishWithResult(this)
    }

    override fun onClosed() {
        // Pushes a new password screen entry on top of the current stack.
        showFragment(
            PdfPasswordFragment.newInstance(
                documentTitle,
                shareCodeType,
                paperlessEnabled
            )
        )
    }

    override fun onResult(errorType: ErrorType, message: String?) {

        try {
            trackEvent("okyc_fail", message, null)
            // With suppression on, the error goes back as codes: MOBILE_NOT_LINKED gives "E0005",
            // CANCELED or SUSPENDED give "E0017", OTP_MAX_GEN gives an empty code, and anything
            // else gives "404". No error screen is shown.
            if (suppressError) {
                val resultMap = LinkedHashMap<String, Any?>()
                when (errorType) {
                    ErrorType.MOBILE_NOT_LINKED -> resultMap["errorCode"] = "E0005"
                    ErrorType.CANCELED, ErrorType.SUSPENDED -> resultMap["errorCode"] = "E0017"
                    ErrorType.OTP_MAX_GEN -> resultMap["errorCode"] = ""
                    else -> resultMap["errorCode"] = "404"
                }
                resultMap["errorMessage"] = message ?: ""
                returnWithExtras(resultMap)
                return
            }

            val fragment: Fragment = AadhaarErrorFragment()
            fragment.arguments = Bundle().apply {
                putString("errorType", errorType.name)
                if (message != null) {
                    putString("errorMessage", message)
                }
            }
            // The error screen is added, not swapped in, so the fragment under it stays and
            // currentFragment still finds it.
            supportFragmentManager.beginTransaction()
                .add(R.id.frame_container, fragment, "AadharErrorScreen")
                .addToBackStack(null)
                .commit()
        } catch (t: Throwable) {
            // Any failure, including one from trackEvent, is logged and the activity stays open.
            loge(t)
        }
    }

    // Device fields as a query string (key=value&...), sent with the Aadhaar upload.
    fun buildRequestParams(context: Context): String =
        IntegrityApiClient.buildRequestParams(context).entries.joinToString("&") { "${it.key}=${it.value ?: ""}" }

    fun returnWithExtras(extrasMap: Map<String, Any?>) {
        val intent = Intent()
        if (extrasMap.isNotEmpty()) {
            // Only three keys are copied; others are ignored. errorCode and errorMessage are
            // stored as strings via toString, and LOAD_OTHER_DOCS_PAGE must hold an Int, or the
            // cast throws. An empty map still returns RESULT_OK with no extras.
            extrasMap.keys.forEach {
                when (it) {
                    "errorCode" -> {
                        val bundle = Bundle()
                        bundle.putString(it, extrasMap[it].toString())
                        intent.putExtras(bundle)
                    }
                    "errorMessage" -> {
                        val bundle = Bundle()
                        bundle.putString(it, extrasMap[it].toString())
                        intent.putExtras(bundle)
                    }
                    "LOAD_OTHER_DOCS_PAGE" -> {
                        val bundle = Bundle()
                        bundle.putInt(it, extrasMap[it] as Int)
                        intent.putExtras(bundle)
                    }
                    else -> {}
                }
            }
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onDismiss() {
        // Pops the top back stack entry before restarting the web flow, so the dismissed screen
        // does not stay beneath it.
        supportFragmentManager.popBackStack()
        startVerification()
    }

    /** Before the web flow reloads after an unusable download: the stored upload detail and the file go. */
    fun prepareReload() {
        clearUploadDetails()
    }
}
