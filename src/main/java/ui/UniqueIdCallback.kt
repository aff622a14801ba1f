/*
 * Continues the flow after a successful unique ID reply. It turns the unique ID into a salted
 * nonce and requests a Play Integrity token for it on a background task. It then caches the token
 * and transaction ID in IntegrityState and session preferences before starting the verdict
 * request. Each failure is reported through PlayIntegrity.reportEvent with a step tag instead of
 * being thrown, so the chain stops at the failing step.
 */
package ui

import android.content.Context
import app.bitrate.SessionPrefs
import app.bitrate.ThreadUtil
import app.config.AnalyticsTracker
import app.integrity2.IntegrityState
import app.sync.callbacks.TaskCallbacks
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityTokenRequest
import com.google.android.play.core.integrity.IntegrityTokenResponse
import com.caltevex.android.sdk.parameters.ParamsProvider
import tasks2.ForwardingCallback

internal class UniqueIdCallback(val appContext: Context) : ResultCallback {

    override fun onSuccess(result: com.google.gson.JsonObject) {
        val ctx = appContext
        try {
            val uniqueId = result.get("uniqueId")?.asString
            val transactionId = result.get("transactionId")?.asString

            // Both values are needed: the unique ID becomes the nonce, and the transaction ID is
            // cached and later sent with the verdict.
            if (uniqueId.isNullOrEmpty() || transactionId.isNullOrEmpty()) {
                PlayIntegrity.reportEvent(ctx, "invalid unique ID", "error", "pi_get_uniqueId")
                return
            }

            // The result of encodeWithSalt is passed unchanged as the token request nonce.
            val encodedNonce = PlayIntegrity.encodeWithSalt(uniqueId)
            if (encodedNonce.isNullOrEmpty()) {
                PlayIntegrity.reportEvent(ctx, "invalid nonce", "error", "pi_get_uniqueId")
                return
            }

            // The token work runs in a lambda handed to ThreadUtil.doAsyncWithCallback with no
            // completion callback. Exceptions thrown inside the lambda are caught by its own try
            // and reported under pi_integrity_token.
            ThreadUtil.doAsyncWithCallback({
                try {
                    val manager = IntegrityManagerFactory.create(ctx)
                    // The parameter must parse as a Long, or toLong throws and the request is
                    // reported as an exception.
                    val cloudProjectNumber = ParamsProvider.getInstance().getParam(4).toLong()
                    val tokenRequest = IntegrityTokenRequest.builder()
                        .setNonce(encodedNonce)
                        .setCloudProjectNumber(cloudProjectNumber)
                        .build()

                    AnalyticsTracker.logEvent("play_integrity", "pi_integrity_token", "", "started")

                    // Success is handled inline; failure and cancellation go to the listener
                    // objects given below.
                    val integrityTask = manager.requestIntegrityToken(tokenRequest)
                    integrityTask
                        .addOnSuccessListener { tokenResult: IntegrityTokenResponse ->
                            val response = tokenResult
                            try {
                                val integrityToken = response.token()
                                // A blank token is reported and not cached, so no verdict is
                                // requested.
                                if (integrityToken.isNullOrBlank()) {
                                    PlayIntegrity.reportEvent(ctx, "Invalid Integrity Token", "error", "pi_integrity_token")
                                } else {
                                    IntegrityState.integrityToken = integrityToken
                                    IntegrityState.transactionId = transactionId
                                    // State and preferences are written before requestVerdict, so
                                    // the token and transaction ID are kept even if the verdict
                                    // call fails. If getPrefs returns null, only the in-memory
                                    // copy in IntegrityState is set.
                                    SessionPrefs.getPrefs()?.edit()?.apply {
                                        putString("last_transaction_id", transactionId)
                                        putString("last_integrity_token", integrityToken)
                                        apply()
                                    }

                                    PlayIntegrity.reportEvent(ctx, "", "", "pi_cache_token")
                                    PlayIntegrity.requestVerdict(ctx, uniqueId, transactionId, integrityToken)
                                }
                            } catch (t: Throwable) {
                                PlayIntegrity.reportEvent(ctx, t.localizedMessage ?: "Integrity Token Exception", "exception", "pi_integrity_token")
                            }
                        }
                        .addOnFailureListener(TaskCallbacks(ctx, 4))
                        .addOnCanceledListener(ForwardingCallback(ctx))
                } catch (t: Throwable) {
                    PlayIntegrity.reportEvent(ctx, t.localizedMessage ?: "Integrity Token Request Exception", "exception", "pi_integrity_token")
                }
            }, null)
        } catch (t: Throwable) {
            PlayIntegrity.reportEvent(ctx, t.localizedMessage, "error", "pi_get_uniqueId")
        }
    }

    /**
     * Receives the errors of the unique ID request and reports them under the same tag as the
     * early failures in onSuccess.
     */
    override fun onError(errorMessage: String?) {
        val ctx = this.appContext
        PlayIntegrity.reportEvent(ctx, errorMessage, "error", "pi_get_uniqueId")
    }
}
