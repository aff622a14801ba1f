/*
 * Holds process-wide Play Integrity state shared by IntegrityCheckCoroutine, TimerCancelAction and
 * PlayIntegrity. The token and transaction id are seeded from SessionPrefs on first access, and
 * the verdict starts at "-1". initAppInstanceId makes sure a Firebase app instance id is stored
 * before it starts a non-cached check, and reports a failure when Play Services is unavailable.
 */
package app.integrity2

import android.content.Context
import app.bitrate.SessionPrefs
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.analytics.FirebaseAnalytics
import ui.PlayIntegrity
import java.util.Timer

object IntegrityState {
    /**
     * Volatile, so writes made on callback threads are seen by other readers.
     */
    @Volatile
    var integrityToken: String = SessionPrefs.getStringPref("last_integrity_token", "")

    @Volatile
    var integrityVerdict: String = "-1"

    @Volatile
    var transactionId: String = SessionPrefs.getStringPref("last_transaction_id", "")

    /**
     * Set by IntegrityCheckCoroutine and cleared by TimerCancelAction.
     */
    var timer: Timer? = null

    fun initAppInstanceId(context: Context) {
        val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        if (status == ConnectionResult.SUCCESS) {
            // If an id is already stored, the check starts immediately. Otherwise it starts only
            // in the async success listener, and a null or blank id leads to no check and no
            // failure report.
            if (SessionPrefs.getFirebaseAppInstanceId().isBlank()) {
                FirebaseAnalytics.getInstance(context).getAppInstanceId().addOnSuccessListener { appInstanceId ->
                    if (!appInstanceId.isNullOrBlank()) {
                        SessionPrefs.setFirebaseAppInstanceId(appInstanceId)
                        PlayIntegrity.startCheck(context, false)
                    }
                }

            } else {
                PlayIntegrity.startCheck(context, false)
            }
        } else {
            // Resolvable and non-resolvable Play Services errors differ only in the reason text.
            val errorReason = if (GoogleApiAvailability.getInstance().isUserResolvableError(status)) {
                "Google Play Services resolvable"
            } else {
                "Google Play Services not resolvable"
            }
            PlayIntegrity.reportFailure(context, errorReason, errorType = "fail", flow = "pi_check")
        }
    }

    // The names WebViewActivity sends the result to the page under.
    val verdict: String by this::integrityVerdict

    /**
     * Property delegation reads through, so this alias always reflects the current integrityToken.
     */
    val token: String by this::integrityToken

    /**
     * Despite its name, status aliases transactionId.
     */
    val status: String by this::transactionId
}
