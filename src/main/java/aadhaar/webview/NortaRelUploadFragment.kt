/*
 * Uploads a document file in two stages and reports the outcome through the host activity. The
 * first stage stores the file with presenter.uploadDocument. The second stage sends that stored
 * file's details, plus request parameters, with presenter.submitParams. restoreUploadState reuses
 * a saved storage result under "FIRE_BASE_UPLOAD_DETAIL" so that a retry can skip straight to the
 * second stage. onUploadSuccess saves that result before submitting. The error callbacks branch on
 * whether the title contains "paperlessAadhaar" with the overlay enabled. onAttach and onCreate
 * must run first, and downloadFile must be set before either upload stage reads it.
 */
package aadhaar.webview

import android.content.Context
import android.os.Bundle
import app.device.loge
import androidx.fragment.app.Fragment
import app.analytics.EventLogger
import app.bitrate.BitRateSamplingManager
import app.bitrate.LocationFetcher
import app.bitrate.SessionPrefs
import app.device.PermissionHelper
import app.device.QueryParser
import app.device.TokenStore
import app.dispatch.MultiTaskRunnable
import com.google.android.material.snackbar.Snackbar
import com.caltevex.android.nortarel.NortarelActivity
import consent.ConsentRequester
import consent.ConsentSender
import analytics.InputSource
import localization.LocalizedStrings
import kyc.aadhaar.AadhaarDocumentHandler
import kyc.aadhaar.AadhaarDocumentTask
import kyc.aadhaar.AadhaarDocumentView
import update.DialogFragmentBase
import java.io.File
import java.lang.ref.WeakReference
import java.util.Random

abstract class NortaRelUploadFragment : Fragment(), AadhaarDocumentView, PermissionHelper.DialogListener {

    /**
     * Set only when attached to an NortarelActivity. Each method returns early once the activity
     * has been collected.
     */
    lateinit var activityRef: WeakReference<NortarelActivity>
    /**
     * Built in onCreate with this fragment as its view; onDestroy cancels it only if onCreate got
     * that far.
     */
    lateinit var presenter: AadhaarDocumentTask
    lateinit var session: ConsentSender
    lateinit var documentTitle: String
    /**
     * Counts retries made through retryUpload; reset to 0 once it reaches 3 and on every request
     * error.
     */
    var retryCount = 0
    /**
     * Not assigned in this class, so the owner must set it before startUpload or uploadToServer
     * reads it.
     */
    lateinit var downloadFile: File
    /**
     * When true, onUploadSuccess saves the storage result but does not submit it.
     */
    var fromCache = false
    var isPaperless = false
    var overlayEnabled = false
    /**
     * Sent as the "password" parameter on submission.
     */
    var password = ""
    var shareMode = InputSource.PREFILL

    /**
     * Called by onRequestError for code "461" with a non-empty message.
     */
    abstract fun restartDownload()
    /**
     * Called when the retry dialog in onValidationError is dismissed.
     */
    abstract fun restartFlow()

    interface UploadCallbacks {
        fun onResult(result: AadhaarErrorFragment.ErrorType, docType: String?)
        fun onCancelled()
        fun onRetried()
        fun onClosed()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is NortarelActivity) {
            activityRef = WeakReference(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        // A missing argument falls back to "maskedNortaRel"; the paperless check is a
        // case-insensitive substring match.
        documentTitle = bundle?.getString("documentTitle") ?: "maskedNortaRel"
        isPaperless = documentTitle.contains("paperlessAadhaar", true)
        overlayEnabled = bundle?.getBoolean("paperlessOverlayEnabled") ?: false
        // A null bundle gives 2, which maps to PREFILL. A bundle without the key gives Bundle's
        // default 0, which maps to DEFAULT.
        shareMode = when (bundle?.getInt("paperlessOverlayShareCode") ?: 2) {
            0 -> InputSource.DEFAULT
            1 -> InputSource.USER_INPUT
            else -> InputSource.PREFILL
        }
        presenter = AadhaarDocumentHandler(this, documentTitle)
        session = ConsentRequester()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Guards against onCreate never having run; any exception from cancel is logged and
            // swallowed.
            if (this::presenter.isInitialized) {
                presenter.cancel()
            }
        } catch (e: Exception) {
            loge(e)
        }
    }

    fun restoreUploadState() {
        var saved: String? = null
        try {
            saved = TokenStore.preferences?.getString("FIRE_BASE_UPLOAD_DETAIL", null)
        } catch (e: Exception) {
            // unreadable preferences are treated as no saved upload
        }
        // Gson returns null for a null string, so a missing or unreadable preference leads to a
        // fresh storage upload.
        @Suppress("UNCHECKED_CAST")
        val dict = TokenStore.gson.fromJson(saved, LinkedHashMap::class.java) as LinkedHashMap<String, Any?>?
        if (dict == null) {
            fromCache = false
            startUpload()
            return
        }
        // A saved storage result skips the storage stage and goes straight to submission.
        uploadToServer(dict)
    }

    override fun onVerified() {
        val activity = activityRef.get() ?: return
        activity.clearUploadDetails()
        activity.trackEvent("upload_api_success", null, null)
        trackDocumentEvent(documentTitle, "upload_api_success")
    }

    /**
     * Allows three retries. With retryCount at 0, 1 and 2 the upload is retried and the count
     * rises to 3. The fourth call sees 3, resets the count and shows the timeout message instead.
     */
    fun retryUpload() {
        val activity = activityRef.get() ?: return
        if (retryCount == 3) {
            retryCount = 0
            showMessage(LocalizedStrings.getInstance().getString(activity.applicationContext, "request_timed_out"))
            return
        }
        activity.trackEvent("retry_upload", null, null)
        restoreUploadState()
        retryCount++
        SessionPrefs.getUserId()
    }

    fun showUploadFailure() {
        val activity = activityRef.get() ?: return
        activity.trackEvent("show_upload_fail", null, null)
        // Hands the activity and this fragment to a MultiTaskRunnable on the UI thread.
        activity.runOnUiThread(MultiTaskRunnable(7, activity, this))
    }

    fun startUpload() {
        val activity = activityRef.get() ?: return
        activity.trackEvent("upload_pdf_firebase", null, null)
        // Without a network, a dialog is shown with this fragment as its listener, and no upload
        // starts.
        if (!BitRateSamplingManager.isNetworkConnected(activity)) {
            activity.trackEvent("no_internet_access_alert", null, null)
            PermissionHelper.showNoNetworkDialog(activity, this)
            return
        }
        presenter.uploadDocument(downloadFile)
    }

    /**
     * Builds the submission map from a storage result. Dictionary values go through string
     * templates, so a missing key becomes the text "null". For example, title "paperlessAadhaar"
     * and a file "doc.zip" give a name like "paperlessAadhaar_k3f90a7b1c.zip".
     */
    fun uploadToServer(firebaseUploadDict: Map<String, Any?>) {
        // random 10-character suffix keeps uploaded file names distinct
        val randomString = Random().run {
            // 36 possible characters, picked independently for each of the 10 positions.
            val allowedChars = ('0'..'9') + ('a'..'z')
            (1..10).map { allowedChars[nextInt(allowedChars.size)] }.joinToString("")
        }
        val fileName = "${documentTitle}_$randomString.${downloadFile.extension}"

        val params = linkedMapOf<String, Any>(
            "tag" to documentTitle,
            "filename" to fileName,
            "contentType" to "${firebaseUploadDict["contentType"]}",
            "filepath" to "${firebaseUploadDict["name"]}",
            "password" to password,
            "tag" to documentTitle,
            "token" to "${firebaseUploadDict["downloadTokens"]}"
        )
        val activity = activityRef.get()
        if (activity != null) {
            activity.trackEvent("upload_pdf_url", null, null)
            val queryString = activity.buildRequestParams(activity)
            // Activity parameters are added after the fixed ones, so a matching key replaces them;
            // null values become empty strings.
            QueryParser.queryToMap(queryString).forEach {
                params[it.key!!] = it.value ?: ""
            }
        }
        val lastBestLocation = LocationFetcher.loadStoredLocation()
        params["geoLocation"] = lastBestLocation
        // Marked high accuracy only when the stored location's isLastLocation is exactly "0".
        params["isHighAccuracy"] = lastBestLocation.isLastLocation == "0"
        SessionPrefs.getUserId()
        presenter.submitParams(params)
        trackDocumentEvent(documentTitle, "upload_success")
    }

    override fun onUploadSuccess(dict: LinkedHashMap<String, Any>) {
        val json = TokenStore.gson.toJson(dict)
        // Saved before submitting, so a retry after a failed submission can reuse it; with no
        // editor, nothing is saved.
        TokenStore.editor?.putString("FIRE_BASE_UPLOAD_DETAIL", json)?.apply()
        activityRef.get()?.trackEvent("upload_storage_success", null, null)
        if (fromCache) return
        uploadToServer(dict)
    }

    override fun onUploadError(errorCode: String?, errorMsg: String?) {
        val activity = activityRef.get() ?: return
        activity.trackEvent("upload_storage_fail", errorMsg, errorCode)
        // Paperless with the overlay enabled either returns an error code (defaulting to "404") or
        // shows the failure screen; other documents get a snackbar.
        if (documentTitle.contains("paperlessAadhaar", true) && overlayEnabled) {
            if (activity.suppressError) {
                val code = errorCode ?: "404"
                activity.clearUploadDetails()
                activity.returnWithExtras(mapOf("errorCode" to code))
            } else {
                showUploadFailure()
            }
        } else {
            showMessage(LocalizedStrings.getInstance().getString(activity.applicationContext, "upload_failed"))
        }
        trackDocumentEvent(documentTitle, "upload_failed")
    }

    override fun onRequestError(errorCode: String?, errorMsg: String?) {
        val activity = activityRef.get() ?: return
        activity.trackEvent("upload_api_failed", errorMsg, errorCode)
        // Resetting gives a later retryUpload its full three attempts.
        retryCount = 0
        // This restart path returns before the document failure event is logged.
        if (errorCode == "461" && !errorMsg.isNullOrEmpty()) {
            restartDownload()
            return
        }
        if (documentTitle.contains("paperlessAadhaar", true) && overlayEnabled) {
            if (activity.suppressError) {
                val code = errorCode ?: "404"
                activity.clearUploadDetails()
                activity.returnWithExtras(mapOf("errorCode" to code))
            } else {
                showUploadFailure()
            }
        } else {
            showMessage(LocalizedStrings.getInstance().getString(activity.applicationContext, "upload_failed"))
        }
        trackDocumentEvent(documentTitle, "upload_api_failed")
    }

    override fun onValidationError(error: String?, code: String?) {
        val activity = activityRef.get() ?: return
        activity.trackEvent("upload_api_failed", code, error)
        // When errors are suppressed, the error value itself is returned to the caller as
        // "errorCode".
        if (activity.suppressError) {
            activity.clearUploadDetails()
            activity.returnWithExtras(mapOf("errorCode" to error))
            return
        }
        // For "464", the dialog's one button (retry KYC) ends the screen with its result.
        if (error == "464") {
            AadhaarUploadFailDialog(activity, true, object : AadhaarUploadFailDialog.DialogListener {
                override fun onRetry() {
                    activity.trackEvent("retry_kyc_clicked", code, error)
                    activity.clearUploadDetails()
                    NortarelActivity.finishWithResult(activity)
                }

                override fun onCancel() {
                }
            }).show()
        } else {
            // Any other error offers a restart of the flow or a return to the other-documents
            // page; both first clear the upload details.
            DialogFragmentBase(activity, documentTitle, object : DialogFragmentBase.RetryDialogListener {
                override fun onDismiss() {
                    activity.clearUploadDetails()
                    restartFlow()
                }

                override fun onLoadOtherDocs() {
                    activity.clearUploadDetails()
                    activity.returnWithExtras(mapOf("LOAD_OTHER_DOCS_PAGE" to 25))
                }
            }).show()
        }
    }

    /**
     * Logs the click and finishes the host activity.
     */
    override fun onCancel() {
        val activity = activityRef.get() ?: return
        activity.trackEvent("cancel_clicked", null, null)
        activity.finish()
    }

    /**
     * Goes through retryUpload, so it counts toward the three-retry limit.
     */
    override fun onRetry2() {
        retryUpload()
    }

    /**
     * Forwards a failure dialog's retry and cancel to the given fragment.
     */
    class CancelRetryListener(val fr: NortaRelUploadFragment) : AadhaarUploadFailDialog.DialogListener {
        override fun onRetry() {
            fr.retryUpload()
        }

        override fun onCancel() {
            fr.onCancel()
        }
    }

    fun showMessage(msg: String) {
        val c = activityRef.get() ?: return
        // Anchored on the activity's content root; does nothing once the activity is gone.
        Snackbar.make(c.findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Builds the action name from the key and the event, e.g.
     * "paperlessAadhaar_overlay_upload_failed" when the overlay is on. It uses Fragment.activity
     * rather than activityRef, so it logs whenever the fragment is attached.
     */
    fun trackDocumentEvent(documentType: String, event: String) {
        val key =
            if (documentType.contains("paperlessAadhaar", true) && overlayEnabled) "${documentType}_overlay"
            else documentType
        activity?.let {
            EventLogger.logEvent(
                it,
                SessionPrefs.getUserId(),
                mapOf("action" to "${key}_$event", "category" to "", "label" to "")
            )
        }
    }

    companion object {
        const val DEFAULT_CODE = 0
    }
}
