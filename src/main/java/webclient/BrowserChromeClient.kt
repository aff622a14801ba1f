/*
 * WebChromeClient for the browser activity that handles page popups and file uploads. When a page
 * opens a new window, onCreateWindow builds a child WebView, adds it inside the opener and returns
 * it through the transport message. The nested Popup client removes that child again when the page
 * closes the window. For uploads, the WebView's callback goes to the FileChooserListener first,
 * and then a PDF-only system chooser is launched from the activity. Both paths need a non-null
 * activity, and the popup's progress callbacks cast it to KbBrowserActivity.
 */
package webclient

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import app.bitrate.SessionPrefs
import com.caltevex.android.helper.browserhelper.KbBrowserActivity
import localization.LocalizedStrings

class BrowserChromeClient(var activity: Activity?, var fileCallback: FileChooserListener?) : WebChromeClient() {
    val popupTag = "WEBVIEW ACTIVITY POPUP"

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        // With no activity there is no context to build a WebView from, so returning false tells
        // the WebView that no window was created.
        val ctx = activity ?: return false

        // Child WebView that hosts the popup window requested by the page
        val newWebView = WebView(ctx)
        // The popup gets its own settings, because a new WebView takes no settings from the
        // opener; pages that open windows usually need JavaScript and DOM storage.
        newWebView.settings.javaScriptEnabled = true
        newWebView.settings.javaScriptCanOpenWindowsAutomatically = true
        newWebView.settings.setSupportMultipleWindows(true)
        newWebView.settings.loadsImagesAutomatically = true
        newWebView.settings.builtInZoomControls = false
        newWebView.settings.domStorageEnabled = true
        newWebView.settings.useWideViewPort = true
        newWebView.settings.loadWithOverviewMode = true

        // Shows and hides the activity's progress while the popup loads
        newWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(v: WebView?, u: String?) {
                super.onPageFinished(v, u)
                // The cast throws ClassCastException if the activity is any other Activity type.
                activity?.let { (it as KbBrowserActivity).hideProgress() }
                SessionPrefs.getUserId()
            }

            override fun onPageStarted(v: WebView?, u: String?, favicon: Bitmap?) {
                super.onPageStarted(v, u, favicon)
                activity?.let { (it as KbBrowserActivity).showProgress() }
                SessionPrefs.getUserId()
            }

            override fun onReceivedError(v: WebView?, req: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(v, req, error)
                activity?.let { (it as KbBrowserActivity).hideProgress() }
                error?.toString()
                SessionPrefs.getUserId()
            }

            // Returning false lets the popup WebView load every URL itself instead of handing it
            // to another app.
            override fun shouldOverrideUrlLoading(v: WebView?, url: String?): Boolean {
                return false
            }

            @TargetApi(21)
            override fun shouldOverrideUrlLoading(v: WebView?, request: WebResourceRequest?): Boolean {
                return false
            }
        }

        // Removes the popup from its container when the page closes it
        newWebView.webChromeClient = Popup(view, newWebView)

        // MATCH_PARENT on both axes makes the popup cover the opener view it is added to.
        newWebView.layoutParams = WindowManager.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        view?.addView(newWebView)

        // resultMsg.obj carries a WebViewTransport. Setting its webView and sending the message
        // tells the WebView to load the new window into newWebView, and true confirms that the
        // window was created. A null message or a non-transport obj makes the cast throw, so the
        // catch returns false.
        try {
            val transport = resultMsg?.obj as WebView.WebViewTransport
            transport.webView = newWebView
            resultMsg?.sendToTarget()
            return true
        } catch (e: Exception) {
            e.localizedMessage
            SessionPrefs.getUserId()
            return false
        }
    }

    /**
     * The WebView's callback goes to the listener before anything else, so the listener can
     * complete it with the picked URIs when the chooser result arrives.
     */
    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
        fileCallback?.onFilesSelected(filePathCallback)
        val intentSelection: Intent = Intent(Intent.ACTION_GET_CONTENT)
        intentSelection.addCategory(Intent.CATEGORY_OPENABLE)
        intentSelection.setType("application/pdf")
        // An empty initial-intents array means the chooser lists only apps that answer the
        // GET_CONTENT request for PDFs.
        val intents: Array<Intent?> = arrayOf<Intent?>()
        val chooser: Intent = Intent(Intent.ACTION_CHOOSER)
        chooser.putExtra(Intent.EXTRA_INTENT, intentSelection)
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents)
        // If the activity is null, false is returned before anything is launched.
        activity?: return false
        chooser.putExtra(Intent.EXTRA_TITLE, LocalizedStrings.getInstance().resolve(activity!!.applicationContext, "statement_chooser"))
        try {
            // The chooser result returns to the activity's onActivityResult with request code
            // 10107. If no app can handle it, a toast asks the user to install a file manager, and
            // the method still returns true.
            activity?.startActivityForResult(chooser, 10107)
        } catch (e: ActivityNotFoundException) {
            activity?.let {
                val text: String = LocalizedStrings.getInstance().resolve(it.applicationContext, "install_file_manager")
                Toast.makeText(it, text, Toast.LENGTH_SHORT).show()
            }
        }
        return true
    }

    /**
     * Removing popupView from container undoes the addView done in onCreateWindow. If container is
     * null, nothing is removed.
     */
    class Popup(val container: WebView?, val popupView: WebView) : WebChromeClient() {
        override fun onCloseWindow(view: WebView?) {
            super.onCloseWindow(view)
            container?.removeView(popupView)
        }
    }
}
