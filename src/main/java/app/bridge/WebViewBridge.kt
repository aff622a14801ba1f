package app.bridge

import android.content.Context
import android.net.Uri
import app.bitrate.LocationBaseModel
import app.core.BaseView
import auth.Analytics
import com.caltevex.android.webview.WebViewActivity
import com.caltevex.android.webview.WebViewBean
import java.io.File
import java.io.InputStream
import java.util.LinkedHashMap

/**
 * Extends BaseView. No method has a default body, so every implementer must supply all of them.
 */
interface WebViewBridge : BaseView {
    fun putParams(params: LinkedHashMap<String, Any>)
    /**
     * Location events arrive here tagged with their source, such as "login" or "session".
     */
    fun dispatchEvent(event: LocationBaseModel)
    fun lookupValue(key: String): String
    fun buildUrl(path: String, addParams: Boolean, secure: Boolean): String
    fun startActivityFor(context: Context, action: String, data: String)
    fun handleResponse(analytics: Analytics)
    fun uploadFile(stream: InputStream, uri: Uri, name: String, mimeType: String, bean: WebViewBean)
    fun showNotification(context: Context, title: String, body: String, channel: String, ongoing: Boolean)
    fun clearCache(context: Context)
    fun loadPage(activity: WebViewActivity, url: String, header: String, body: String)
    fun writeFile(file: File, content: String)
    fun reset()

    // The names the screen and the JS bridge call these under.

    /** The liveness result's params, sent for verification. */
    fun uploadDocument(params: LinkedHashMap<String, Any>) = putParams(params)

    /** An upload_doc event for the captured document. */
    fun logCaptureEvent(context: Context, action: String, data: String) = startActivityFor(context, action, data)

    /** The analytics ids, posted to the app API. */
    fun updateAnalytics(analytics: Analytics) = handleResponse(analytics)

    /** A capture for the web app (camera, belrabex or syvevia). */
    fun startCapture(context: Context, title: String, body: String, channel: String, ongoing: Boolean) =
        showNotification(context, title, body, channel, ongoing)

    /** The install-referrer report, once. */
    fun prepare(context: Context) = clearCache(context)

    /** A video-KYC image (base64) saved and uploaded. */
    fun uploadVideoKycDoc(activity: WebViewActivity, url: String, header: String, body: String) =
        loadPage(activity, url, header, body)
}
