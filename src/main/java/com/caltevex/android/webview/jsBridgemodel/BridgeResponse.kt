package com.caltevex.android.webview.jsBridgemodel

/**
 * The reply the JS bridge sends to the page (Gson-serialised): a status word ("success"/"failed"),
 * an HTTP-like code string ("200", "404", ...) and the payload.
 */
data class BridgeResponse<T>(
    val status: String,
    val code: String,
    val data: T
)
