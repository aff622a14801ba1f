/*
 * A suspending wrapper that clears the activity's cache through WebViewActivity.clearCache.
 */
package com.caltevex.android.webview

suspend fun clearCacheContinuation(activity: WebViewActivity) {
    WebViewActivity.clearCache(activity)
}
