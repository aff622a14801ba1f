/*
 * Hooks a WebView file-chooser request onto the activity, so that only one pending callback is
 * held at a time.
 */
package app.bridge

import android.net.Uri
import android.webkit.ValueCallback
import com.caltevex.android.webview.WebViewActivity

class FileChooserHandler(private val activity: WebViewActivity) : FileChooserCallback {

    override fun onShowFileChooser(filePathCallback: ValueCallback<Array<Uri>>) {
        // The previous callback gets null before it is replaced, so an earlier chooser request
        // still receives an answer.
        activity.filePathCallback?.onReceiveValue(null)
        activity.filePathCallback = filePathCallback
    }
}
