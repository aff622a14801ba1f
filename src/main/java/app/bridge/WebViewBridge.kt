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
    fun uploadDocument(params: LinkedHashMap<String, Any>)
    /**
     * Location events arrive here tagged with their source, such as "login" or "session".
     */
    fun dispatchEvent(event: LocationBaseModel)
    fun lookupValue(key: String): String
    fun buildUrl(path: String, addParams: Boolean, secure: Boolean): String
    fun logCaptureEvent(context: Context, action: String, data: String)
    fun updateAnalytics(analytics: Analytics)
    fun uploadFile(stream: InputStream, uri: Uri, name: String, mimeType: String, bean: WebViewBean)
    fun startCapture(context: Context, title: String, body: String, channel: String, ongoing: Boolean)
    fun prepare(context: Context)
    fun uploadVideoKycDoc(activity: WebViewActivity, url: String, header: String, body: String)
    fun writeFile(file: File, content: String)
    fun reset()
}
