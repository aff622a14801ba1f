/*
 * Routes a task's cancellation or success to the delegate. For cancellation the delegate must be a
 * Context; for success it must be a one-argument function.
 */
package tasks2

import android.content.Context
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnSuccessListener
import ui.PlayIntegrity

class ForwardingCallback(val delegate: Any) :
    OnCanceledListener,
    OnSuccessListener<Any> {
    override fun onCanceled() {
        PlayIntegrity.logEvent(
            delegate as Context,
            "Integrity Token Request Canceled",
            "canceled",
            "pi_integrity_token"
        )
    }

    override fun onSuccess(result: Any?) {
        @Suppress("UNCHECKED_CAST")
        val callback = delegate as (Any?) -> Unit
        // The success result may be null and is passed on as is.
        callback(result)
    }
}
