package com.caltevex.android.webview

import app.bridge.WebViewBridge
import app.core.ProgressView
import org.json.JSONException
import java.io.File

interface WebViewView : ProgressView<WebViewBridge> {

    fun showError(title: String, message: String)

    fun showAlert(title: String, message: String)

    fun onCaptureFailed(value: String, openInWindow: Boolean)

    /**
     * Implementations may throw JSONException while serializing; map may be null.
     */
    @Throws(JSONException::class)
    fun postJsonData(map: Map<String, Any?>?)

    fun onUploadFailed(url: String, error: String)

    fun onUploadSuccess(map: LinkedHashMap<String, Any?>, fileName: String)

    fun openFile(file: File?)

    fun onKeyReceived(message: String)

    fun onTokenFetchFailed(error: String)

    /**
     * Default delegates to loadPage with an empty value and openInWindow false.
     */
    fun loadBlankPage() {
        loadPage("", false)
    }

    /** The presenter's name for [onCaptureFailed] (a capture that ended without an upload). */
    fun loadPage(value: String, openInWindow: Boolean) = onCaptureFailed(value, openInWindow)

    /** The presenter's name for [showAlert]: the token JSON for the page's callback. */
    fun onTokenReceived(authDetail: String, jsCallbackFn: String) = showAlert(authDetail, jsCallbackFn)
}

/**
 * The upload answers arrive as LinkedHashMap<String, Any> (the API's type); the view takes them as
 * LinkedHashMap<String, Any?>. The same map is passed on.
 */
@Suppress("UNCHECKED_CAST")
fun WebViewView.onUploadSuccess(map: LinkedHashMap<String, Any>, fileName: String) =
    onUploadSuccess(map as LinkedHashMap<String, Any?>, fileName)

/**
 * The presenter's name for [WebViewView.onKeyReceived]: [message] is a text key ("upload_failed",
 * "invalid_file_size"), shown in the user's language.
 */
fun WebViewView.showMessage(message: String) = onKeyReceived(message)
