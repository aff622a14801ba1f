/*
 * Holds an activity together with a callback name and carries no behavior of its own.
 */
package app.bridge

import com.caltevex.android.webview.WebViewActivity

class JsCallbackContext(
    val activity: WebViewActivity,
    val callbackName: String
)
