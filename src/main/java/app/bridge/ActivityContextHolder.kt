/*
 * Wraps a WebViewActivity so it can be passed around as one read-only property.
 */
package app.bridge

import com.caltevex.android.webview.WebViewActivity

class ActivityContextHolder(val activity: WebViewActivity)
