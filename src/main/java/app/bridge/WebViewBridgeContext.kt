/*
 * Pairs the activity with a tag; registerNetworkConnectionListener stores one holding the JS
 * callback name as the activity's sessionCallback.
 */
package app.bridge

import com.caltevex.android.webview.WebViewActivity

class WebViewBridgeContext(val activity: WebViewActivity, val tag: String) {}
