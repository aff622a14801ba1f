/*
 * Makes the same edit as ResetDeeplinkPrefs: it clears the deeplink and empties the share content.
 */
package com.caltevex.android.webview

import app.bitrate.SessionPrefs

object ResetDeeplinkPrefsCopy : () -> Unit {
    override fun invoke() {
        SessionPrefs.prefs?.edit()?.apply {
            putString("deeplink", null)
            putString("shareContent", "")
            apply()
        }
    }
}
