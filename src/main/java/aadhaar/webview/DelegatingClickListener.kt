/*
 * Dispatches a click to one of three targets chosen by clickAction. Value 0 goes back in an
 * AadhaarErrorFragment, and 1 logs an exit event and closes a WebViewActivity. Any other value,
 * including the default 2, runs a ManualRetryDialogFragment's handler and then dismisses it.
 */
package aadhaar.webview

import app.config.AnalyticsTracker
import app.bridge.ManualRetryDialogFragment
import com.caltevex.android.webview.WebViewActivity

class DelegatingClickListener(
    val target: Any,
    val clickAction: Int = 2
) : android.view.View.OnClickListener {
    /**
     * target must have the type that matches clickAction, or the cast throws ClassCastException.
     */
    override fun onClick(v: android.view.View?) {
        when (clickAction) {
            0 -> (target as AadhaarErrorFragment).onBackClicked()
            1 -> (target as WebViewActivity).let {
                AnalyticsTracker.logEvent(
                    "app_permissions",
                    "",
                    "",
                    eventName = "exit_app_clicked"
                )
                // Finishes this activity and the activities below it in the task that share its
                // affinity.
                it.finishAffinity()
            }
            else -> (target as ManualRetryDialogFragment).let { fragment ->
                fragment.interactionHandler?.onAction()
                // Runs after the optional handler, even when interactionHandler is null.
                fragment.dismiss()
            }
        }
    }
}
