/*
 * Stores the user id both in memory on SessionPrefs and as the userId preference.
 */
package app.bridge

import app.bitrate.SessionPrefs

class SaveUserIdAction(private val userId: String) : Function0<Unit> {
    override fun invoke() {
        val prefs = SessionPrefs.prefs
        SessionPrefs.userId = userId
        SessionPrefs.putStringPref("userId", userId)
    }
}
