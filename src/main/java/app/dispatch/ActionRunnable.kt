package app.dispatch

import android.view.View
import androidx.core.widget.ContentLoadingProgressBar
import app.background.SessionController
import app.background.Subscription
import jobs.CancellableTask
import kyc.aadhaar.AadhaarJsBridge

/**
 * kind selects the branch, and target must have the type that branch casts to. A mismatch throws
 * ClassCastException when the runnable runs.
 */
class ActionRunnable(val target: Any, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val preview = target as CameraPreview
                try {
                    // Any failure while attaching the touch listener is swallowed, so the runnable
                    // never throws from this branch.
                    preview.view.setOnTouchListener(preview.touchListener)
                } catch (e: Throwable) {
                }
            }
            1 -> {
                val subscriptions = target as LinkedHashSet<Subscription>
                for (subscription in subscriptions) {
                    subscription.owner().detach(subscription)
                }
            }
            2 -> {
                val waiter = target as SessionController.OpenWaiter
                // Opening is retried only while the controller is still waiting to open. In any
                // other state this branch does nothing.
                if (waiter.controller.openState == SessionController.OpenState.PENDING_OPEN) {
                    waiter.controller.tryOpen(false)
                }
            }
            3 -> (target as ContentLoadingProgressBar).visibility = View.GONE
            4 -> (target as androidx.emoji2.text.k_2.b_2).c()
            5 -> (target as CancellableTask).cancel(null)
            else -> (target as AadhaarJsBridge).host.refresh()
        }
    }
}
