/*
 * Clears the stored deeplink and empties the share content in one asynchronous edit.
 */
package com.caltevex.android.webview

import app.bitrate.SessionPrefs

object ResetDeeplinkPrefs : () -> Unit {
    override fun invoke() {
        SessionPrefs.prefs?.edit()?.apply {
            putString("deeplink", null)
            putString("shareContent", "")
            apply()
        }
    }
}
