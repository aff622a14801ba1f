/*
 * Handles page events for the activity's WebView. When a page starts or finishes loading, it
 * applies the soft-input mode and page scripts, and it hides the progress indicator. Load, HTTP
 * and SSL errors are logged to analytics when remote config allows it. Every retry decision goes
 * through WebViewRetryManager under the single AUX_FLOW key, which ties the outcome check in
 * onPageFinished to the retry budget used by both error callbacks. The activity is finished on any
 * SSL error, and on a main-frame load error when closeOnError is set. It is also finished when an
 * external-URL session navigates back to the base URL.
 */
package webclient

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.config.AnalyticsTracker
import app.config.RemoteConfig
import app.device.RetryOutcome
import app.device.WebViewRetryManager
import com.caltevex.android.helper.browserhelper.KbBrowserActivity

/**
 * Flow key passed to every WebViewRetryManager and AnalyticsTracker call in this client, so all
 * their state and events are grouped under one flow.
 */
private const val AUX_FLOW = "aux_wv"

/** The activity's page scripts for [url] (its companion's injectPageScripts). */
private fun KbBrowserActivity.injectPageScripts(url: String, view: WebView?) =
    KbBrowserActivity.injectPageScripts(this, url, view)

/** The activity's soft-input mode for [url] (its companion's applySoftInputModeForUrl). */
private fun KbBrowserActivity.applySoftInputModeForUrl(url: String) =
    KbBrowserActivity.applySoftInputModeForUrl(this, url)

//Custom WebViewClient to handle page events
class BrowserWebViewClient(private val activity: KbBrowserActivity) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        activity.hideProgress()
        url?.let {
            try {
                activity.injectPageScripts(it.split("?").first(), view)
            } catch (_: Throwable) {
            }
        }
        // Retry handling once the page has finished loading.
        try {
            // Retry outcomes are only resolved on API 23 and above, and only when the flow has
            // retry enabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                WebViewRetryManager.isRetryEnabled(AUX_FLOW)
            ) {
                // RETRY_MANUAL shows a prompt whose retry reloads the activity's WebView.
                // RETRY_FAILED shows the error dialog, and its OK closes the activity. Any other
                // outcome does nothing.
                when (WebViewRetryManager.resolveRetryOutcome(
                    activity.binding?.webView, url, AUX_FLOW
                )) {
                    RetryOutcome.RETRY_MANUAL -> WebViewRetryManager.showManualRetryPrompt(
                        activity.supportFragmentManager, AUX_FLOW,
                        retryCallback = { activity.binding?.webView?.reload() }
                    )
                    RetryOutcome.RETRY_FAILED -> WebViewRetryManager.showErrorDialog(
                        activity, AUX_FLOW, onOk = { activity.finish() }
                    )
                    else -> Unit
                }
            }
        } catch (_: Throwable) {
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // The base URL is matched as a case-insensitive prefix. On a match, the activity returns
        // that URL in the "url" extra with RESULT_OK and closes instead of adjusting input.
        if (activity.isExternalUrl && url != null && url.startsWith(RemoteConfig.getBaseUrl(), true)) {
            val result = Intent()
            result.putExtra("url", url)
            activity.setResult(Activity.RESULT_OK, result)
            activity.finish()
        } else {
            url?.let {
                try {
                    // As in onPageFinished, only the part before "?" selects the soft-input mode,
                    // and failures are ignored.
                    activity.applySoftInputModeForUrl(it.split("?").first())
                } catch (_: Throwable) {
                }
            }
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        activity.hideProgress()
        try {
            if (RemoteConfig.isAuxWebViewLogsOnErrorEnabled()) {
                // WebResourceError's code and description are read only on API 23 and above. Below
                // that, the event is logged with null code and message.
                val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    error?.errorCode?.toString()
                } else null
                val description = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    error?.description?.toString()?.trim()
                } else null
                AnalyticsTracker.logEvent(
                    category = "app_webview",
                    flow = AUX_FLOW,
                    state = "error",
                    message = description,
                    event = "received_error",
                    code = code,
                    extraParams = WebUrlParams.collectRequestParams(view, request)
                )
            }
            // Network errors consume the retry budget; once exhausted the
            // error dialog is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                WebViewRetryManager.canRetryWebView(AUX_FLOW, false)
            ) {
                // The network error code goes in primaryCode and secondaryCode stays null, the
                // reverse of the HTTP path.
                WebViewRetryManager.handleValidationError(
                    context = activity,
                    webView = activity.binding?.webView,
                    flow = AUX_FLOW,
                    errorUrl = request?.url?.toString(),
                    primaryCode = error?.errorCode?.toString(),
                    secondaryCode = null,
                    onMaxRetryExceeded = ErrorRetryAction(activity)
                )
            }
        } catch (_: Throwable) {
        }
        // This runs outside the try, so it still applies if logging or retry threw. A null request
        // counts as main frame, so only errors known to be for subresources keep the activity
        // open.
        if (activity.closeOnError && request?.isForMainFrame != false) {
            activity.finish()
        }
    }

    // Unlike the other error callbacks, this neither hides the progress indicator nor finishes the
    // activity.
    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
        try {
            if (RemoteConfig.isAuxWebViewLogsOnErrorEnabled()) {
                val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    errorResponse?.statusCode?.toString()
                } else null
                val description = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The reason phrase is capped at 99 characters.
                    errorResponse?.reasonPhrase?.take(99)
                } else null
                AnalyticsTracker.logEvent(
                    category = "app_webview",
                    flow = AUX_FLOW,
                    state = "error",
                    message = description,
                    event = "received_http_error",
                    code = code,
                    extraParams = WebUrlParams.collectRequestParams(view, request)
                )
            }
            // HTTP errors consume the retry budget; once exhausted the
            // error dialog is shown via HttpErrorRetryAction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                WebViewRetryManager.canRetryWebView(AUX_FLOW, true)
            ) {
                WebViewRetryManager.handleValidationError(
                    context = activity,
                    webView = activity.binding?.webView,
                    flow = AUX_FLOW,
                    errorUrl = request?.url?.toString(),
                    primaryCode = null,
                    secondaryCode = errorResponse?.statusCode?.toString(),
                    onMaxRetryExceeded = HttpErrorRetryAction(activity)
                )
            }
        } catch (_: Throwable) {
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        super.onReceivedSslError(view, handler, error)
        // The super call keeps WebViewClient's default handling, which cancels the load because
        // the handler is never told to proceed.
        activity.hideProgress()
        try {
            if (RemoteConfig.isAuxWebViewLogsOnErrorEnabled()) {
                // With no request, only the current page URL's path and query contribute params.
                val params = WebUrlParams.collectRequestParams(view, null)
                AnalyticsTracker.logEvent(
                    category = "app_webview",
                    flow = AUX_FLOW,
                    state = "error",
                    event = "received_ssl_error",
                    code = error?.primaryError?.toString().orEmpty(),
                    extraParams = params
                )
            }
        } catch (_: Throwable) {
        }
        // Any SSL error closes the activity, whether or not logging ran or succeeded.
        activity.finish()
    }

    /** Retry budget exhausted after a load error: shows the error dialog. */
    private class ErrorRetryAction(private val activity: KbBrowserActivity) : Function0<kotlin.Unit> {
        override fun invoke() {
            // OK in the dialog closes the activity.
            WebViewRetryManager.showErrorDialog(activity, AUX_FLOW, onOk = { activity.finish() })
        }
    }

    /** Retry budget exhausted after an HTTP error: shows the error dialog. */
    private class HttpErrorRetryAction(private val activity: KbBrowserActivity) : Function0<kotlin.Unit> {
        override fun invoke() {
            WebViewRetryManager.showErrorDialog(activity, AUX_FLOW, onOk = { activity.finish() })
        }
    }
}
