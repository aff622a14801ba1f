/*
 * Timer fallback that reschedules the Firebase token refresh from the current time in whole
 * seconds.
 */
package app.integrity2

import firebasetoken.FirebaseTokenManager
import java.util.TimerTask

class TimestampTimerTask : TimerTask() {
    override fun run() {
        FirebaseTokenManager.rescheduleRefresh(System.currentTimeMillis() / 1000)
    }
}
