/*
 * Copies the current user id from SessionPrefs into the "pdcrUserId" preference asynchronously.
 */
package com.caltevex.android.webview

import app.bitrate.SessionPrefs

object SavePdcrUserId : () -> Unit {
    override fun invoke() {
        val userId = SessionPrefs.getUserId()
        SessionPrefs.prefs?.edit()?.putString("pdcrUserId", userId)?.apply()
    }
}
