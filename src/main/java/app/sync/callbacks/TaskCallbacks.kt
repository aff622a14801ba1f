package app.sync.callbacks

import android.content.Context
import com.google.android.gms.tasks.OnFailureListener
import ui.PlayIntegrity

/**
 * Failure callbacks by id. 4: the Play Integrity token request failed; the failure is reported
 * under pi_integrity_token.
 */
class TaskCallbacks(private val context: Context, private val id: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        if (id == 4) {
            PlayIntegrity.reportFailure(context, e.localizedMessage ?: "Integrity Token Failure", "error", "pi_integrity_token")
        }
    }
}
