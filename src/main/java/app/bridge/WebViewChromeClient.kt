/*
 * Handles WebView chrome events for the activity: pages that open windows get a child WebView
 * stacked over the parent, page permission requests are granted, and file uploads launch a system
 * chooser for PDF files. A popup's own client shows and hides the WebViewActivity progress bar as
 * its pages load, and its PopupWindowChromeClient removes it from the parent when script closes
 * it. The picked file comes back through the activity's onActivityResult under request code 10107,
 * not through this class.
 */
package app.bridge

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Message
import android.view.WindowManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import app.bitrate.SessionPrefs
import com.caltevex.android.webview.WebViewActivity
import localization.LocalizedStrings

class WebViewChromeClient(var activity: Activity?, fileChooserCallback: FileChooserHandler?) :
        WebChromeClient() {
    var fileChooserCallback: FileChooserCallback? = fileChooserCallback
    private val logTag = "WEBVIEW ACTIVITY POPUP"

    /**
     * Chrome client for a popup WebView that detaches the popup from the WebView that hosted it
     * when page script closes the window.
     */
    class PopupWindowChromeClient(private val parentView: WebView?, private val popupView: WebView) : WebChromeClient() {
        public override fun onCloseWindow(window: WebView?) {
            super.onCloseWindow(window)
            parentView?.removeView(popupView)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        // Without a host activity no popup can be built, so returning false tells the WebView no
        // window was created.
        val activity = activity ?: return false

        val newWebView = WebView(activity)

        // The popup gets the same script and multi-window abilities as a full page, so it can
        // itself open further popups.
        newWebView.settings.let {
            it.javaScriptEnabled = true
            it.javaScriptCanOpenWindowsAutomatically = true
            it.setSupportMultipleWindows(true)
            it.loadsImagesAutomatically = true
            it.builtInZoomControls = false
            it.domStorageEnabled = true
            it.useWideViewPort = true
            it.loadWithOverviewMode = true
        }

        // Returning false from both overloads keeps every navigation inside the popup instead of
        // handing it to another app.
        newWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return false
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(webView: WebView?, request: WebResourceRequest?): Boolean {
                return false
            }

            // Progress follows the popup's loads: shown when a page starts, hidden when it
            // finishes or fails.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                (this@WebViewChromeClient.activity as WebViewActivity?)?.hideProgress()
                SessionPrefs.getUser()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                (this@WebViewChromeClient.activity as WebViewActivity?)?.showProgressBar()
                SessionPrefs.getUser()
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, e: WebResourceError?) {
                super.onReceivedError(view, request, e)
                (this@WebViewChromeClient.activity as WebViewActivity?)?.hideProgress()
                e?.toString()
                SessionPrefs.getUser()
            }
        }

        // The popup's chrome client holds both views so that a script close can remove it from
        // this parent.
        newWebView.webChromeClient = PopupWindowChromeClient(view, newWebView)
        newWebView.layoutParams = WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT)
        // The popup fills the calling WebView on top of its content; when view is null it is never
        // attached.
        view?.addView(newWebView)
        val transport: WebView.WebViewTransport
        try {
            // Setting the new WebView into the message's WebViewTransport and sending the message
            // is what hands the popup to the page. A null message or another obj type makes the
            // cast throw, and the catch returns false.
            transport = resultMsg?.obj as WebView.WebViewTransport
            transport.setWebView(newWebView)
            resultMsg?.sendToTarget()
            return true
        } catch (e: Exception) {
            ("$logTag ERROR")
            e.localizedMessage
            SessionPrefs.getUser()
            return false
        }
    }

    /**
     * Grants every requested resource, such as camera or microphone, without asking the user;
     * below API 21 the request gets no answer, and any exception is dropped.
     */
    override fun onPermissionRequest(request: PermissionRequest?) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) request?.grant(request.resources)
        } catch (e: Exception) {
        }
    }

    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
                                   fileChooserParams: FileChooserParams): Boolean {
        // The page's callback is passed on first, before the chooser is built or launched.
        fileChooserCallback?.onShowFileChooser(filePathCallback)
        // No extra intents are offered beside the content picker.
        val initialIntents: Array<Intent> = arrayOf()
        val fileSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
        fileSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
        fileSelectionIntent.type = "application/pdf"
        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, fileSelectionIntent)
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents)
        // Without an activity the chooser cannot start and false is returned.
        val context: Context = activity ?: return false
        chooserIntent.putExtra(Intent.EXTRA_TITLE,
                LocalizedStrings.instance().getLocalizedString(context.applicationContext, "statement_chooser"))
        try {
            activity?.startActivityForResult(chooserIntent, 10107)
        } catch (ex: ActivityNotFoundException) {
            // When no app can handle the chooser, the localized install_file_manager text is shown
            // as a toast.
            activity?.let {
                Toast.makeText(it,
                        LocalizedStrings.instance().getLocalizedString(it.applicationContext, "install_file_manager"),
                        Toast.LENGTH_SHORT).show()
            }
        }

        // Returning true, even after a launch failure, means the WebView expects filePathCallback
        // to be answered later.
        return true
    }
}
