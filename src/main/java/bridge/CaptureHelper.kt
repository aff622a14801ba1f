package bridge

/**
 * WebViewActivity's name for its presenter: the capture and upload handler behind the web page.
 */
typealias CaptureHelper = com.caltevex.android.webview.KycWebViewHandler
