/*
 * Runs a startup integrity pass. It first compares the app's signing-certificate hashes with
 * expected values from ParamsProvider, records a tamper flag in SessionPrefs, and stops early when
 * tampering is confirmed. Otherwise it either reuses a Play Integrity result saved during the
 * current boot, taking the verdict from encrypted preferences and the token from SessionPrefs, or
 * clears IntegrityState and starts a fresh check through initAppInstanceId. On every non-tampered
 * path it ends by scheduling a TimestampTimerTask 15 seconds out, which TimerCancelAction cancels
 * if the cached-verdict callback fires first.
 */
package app.integrity2

import android.content.Context
import android.os.Build
import android.os.SystemClock
import app.bitrate.EncryptedPrefs
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import app.bitrate.SessionPrefs
import app.config.AnalyticsTracker
import com.caltevex.android.sdk.parameters.ParamsProvider
import ui.PlayIntegrity
import ui.SigningCertUtils
import java.util.Timer

class IntegrityCheckCoroutine(
    private val context: Context
) {
    /**
     * Returns nothing; its results go into IntegrityState, SessionPrefs and analytics events.
     */
    fun run() {
        val origSignature = ParamsProvider.getInstance()
            .getParam(1)
        val signatureHashes = SigningCertUtils.getSigningCertHashes(context)
        // When either side of the comparison is missing, it only logs an event and falls through
        // to the Play Integrity logic, leaving isApkTampered unwritten.
        if (signatureHashes.isEmpty()) {
            AnalyticsTracker.logEvent("apk_tamper_check", "", "", errorDetail="no_signature_found")
        } else if (origSignature.isEmpty()) {
            AnalyticsTracker.logEvent("apk_tamper_check", "", "", errorDetail="no_orig_signature_found")
        } else if (!signatureHashes.contains(origSignature)) {
            // The second expected hash is read only when the first one does not match, and a match
            // on either one accepts the APK.
            val origSignatureRel = ParamsProvider.getInstance()
                .getParam(2)
            val isTampered = if (origSignatureRel.isEmpty()) {
                AnalyticsTracker.logEvent("apk_tamper_check", "", "", errorDetail="no_orig_rel_signature_found")
                // A missing second value counts as not tampered, so the flow continues.
                false
            } else {
                !signatureHashes.contains(origSignatureRel)
            }
            SessionPrefs.putBooleanPref("isApkTampered", isTampered)

            if (isTampered) {
                AnalyticsTracker.logEvent("apk_tamper_check", "", "", errorDetail="apk_is_tampered")
                // Returning here skips both the Play Integrity logic and the timer.
                return
            }
        }

        // Wall-clock time minus uptime gives the boot instant in ms, e.g. now 1,000,000 with
        // uptime 300,000 gives 700,000.
        val currentBootTimeMs = System.currentTimeMillis() - SystemClock.elapsedRealtime()
        val lastPlayIntegrityCall = SessionPrefs.getLongPref("last_play_integrity_call")
        // The cache is used only if a call was recorded at or after this boot, e.g. a call stored
        // at 650,000 against a boot at 700,000 forces a fresh check.
        val useCached = lastPlayIntegrityCall != 0L && currentBootTimeMs <= lastPlayIntegrityCall

        if (useCached) {
            // Below API 23 the verdict is not restored and keeps its current value, initially
            // "-1".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                runCatching {
                    // Reuses the shared EncryptedPrefs instance or creates it and stores the
                    // result there, storing null if creation fails, in which case the verdict read
                    // is skipped.
                    EncryptedPrefs.encryptedPrefs ?: runCatching {
                        val masterKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
                        EncryptedSharedPreferences.create(
                            EncryptedPrefs.FILE_NAME,
                            masterKey,
                            context.applicationContext,
                            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                        )
                    }.getOrNull().also { EncryptedPrefs.encryptedPrefs = it }
                }.getOrNull()?.let {
                    val verdict = runCatching {
                        it.getString("last_integrity_verdict", "")
                    }.getOrNull() ?: ""
                    // Only a stored "0" is copied into IntegrityState; any other value leaves
                    // integrityVerdict as it was.
                    if (verdict == "0") {
                        IntegrityState.integrityVerdict = verdict
                    }
                }
            }

            IntegrityState.integrityToken = SessionPrefs.getStringPref("last_integrity_token", "")
            // A cached "0" notifies the listener and registers TimerCancelAction as the deferred
            // callback. A token with the verdict still at "-1" restarts the check with true. Any
            // other combination does nothing more.
            if (IntegrityState.integrityVerdict == "0") {
                PlayIntegrity.listener?.onVerdictReady()
                AnalyticsTracker.configManager?.setDeferredCallback(TimerCancelAction)
                AnalyticsTracker.logEvent("play_integrity", "pi_cache_result", "")
            } else if (IntegrityState.integrityToken.isNotBlank() &&
                IntegrityState.integrityVerdict == "-1"
            ) {
                PlayIntegrity.startCheck(context, true)
            }
        } else {
            // Clears the token and transaction id before the new check starts, and swallows any
            // exception.
            runCatching {
                IntegrityState.integrityToken = ""
                IntegrityState.transactionId = ""
                IntegrityState.initAppInstanceId(context)
            }
        }

        runCatching {
            // The timer is kept in IntegrityState so that TimerCancelAction can cancel it.
            IntegrityState.timer = Timer().also { timer ->
                timer.schedule(TimestampTimerTask(), 15_000L)
            }
        }
    }
}
