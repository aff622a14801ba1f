/*
 * Handles Retrofit's reply to a single file upload, reporting the outcome to the owner's view and
 * logging upload metrics. Each callback first checks that the owner's pending params call was not
 * canceled and that the view is still attached. Only then does the result reach the view;
 * otherwise the upload is logged as canceled. Every log entry carries the payload value, file name
 * and MIME type given at construction.
 */
package com.caltevex.android.webview

import reflect.holders.LongRef
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.bitrate.SessionPrefs

class ByteArrayUploadCallback(
    private val owner: KycWebViewHandler,
    private val payload: LongRef,
    private val fileName: String,
    private val mimeType: String
) : Callback<LinkedHashMap<String, Any>> {

    /**
     * A transport failure passes the request URL and the throwable's message to the view, or an
     * empty string when there is no message.
     */
    override fun onFailure(call: Call<LinkedHashMap<String, Any>>?, t: Throwable?) {
        owner.view?.showProgress(false)
        call?.request()?.url.toString()
        SessionPrefs.getUserId()
        val canceled = owner.pendingParamsCall?.isCanceled()
        if (!canceled!! && !owner.isViewDetached()) {
            KycWebViewHandler.logUploadMetrics(owner, payload.value, fileName, mimeType, "failure", "ByteArrayUploader")
            owner.view?.onUploadFailed(call?.request()?.url.toString(), t?.localizedMessage ?: "")
        } else {
            KycWebViewHandler.logUploadMetrics(owner, payload.value, fileName, mimeType, "canceled", "ByteArrayUploader")
        }
    }

    override fun onResponse(
        call: Call<LinkedHashMap<String, Any>>?,
        response: Response<LinkedHashMap<String, Any>>?
    ) {
        owner.view?.showProgress(true)
        call?.request()?.url.toString()
        SessionPrefs.getUserId()
        val canceled = owner.pendingParamsCall?.isCanceled()
        if (!canceled!! && !owner.isViewDetached()) {
            // Retrofit leaves the body null for an error status, so a null body counts as a
            // failure and the error body text goes to the view.
            if (response?.body() != null) {
                KycWebViewHandler.logUploadMetrics(owner, payload.value, fileName, mimeType, "success", "ByteArrayUploader")
                val map = response?.body()!!
                owner.view?.onUploadSuccess(map, fileName)
            } else {
                KycWebViewHandler.logUploadMetrics(owner, payload.value, fileName, mimeType, "failure", "ByteArrayUploader")
                owner.view?.showProgress(false)
                owner.view?.onUploadFailed(
                    call?.request()?.url.toString(),
                    response?.errorBody()?.string() ?: ""
                )
            }
            return
        }
        // This is reached only when the params call was canceled or the view detached, so no
        // result reaches the view.
        KycWebViewHandler.logUploadMetrics(owner, payload.value, fileName, mimeType, "canceled", "ByteArrayUploader")
        owner.view?.showProgress(false)
    }
}
