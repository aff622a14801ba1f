/*
 * Switches the OTP overlay into an error-with-loading state for an Aadhaar fragment: it shows the
 * mapped error title, hides the security code error and refresh controls, then starts the loading
 * indicators. The type code is ignored because only the default branch exists.
 */
package app.background

import app.databinding.PaperlessBaseBinding
import app.nortarel.AadhaarWebViewFragment

/**
 * Each branch casts first, second and third to its own types, so the type code must match the
 * operands or run() throws ClassCastException.
 */
class DispatchTask(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val type: Int
) : Runnable {

    public override fun run() {
        when (type) {
            else -> {
                val fragment = first as AadhaarWebViewFragment
                val viewBinder = second as PaperlessBaseBinding
                val errorMessage = third as String
                // Nothing is touched unless the fragment still has an activity and a view.
                if (fragment.activity != null && fragment.view != null) {
                    // The raw message goes through mapErrorMessage before it is shown.
                    viewBinder.overlayOtp.aadhaarTitle.setText(fragment.mapErrorMessage(errorMessage))
                    val overlay = viewBinder.overlayOtp
                    overlay.aadhaarTitle.setVisibility(android.view.View.VISIBLE)
                    overlay.securityCodeError.setVisibility(android.view.View.GONE)
                    overlay.securityCodeRefresh.setVisibility(android.view.View.GONE)
                    val flowView = fragment.controller
                    // A null controller only skips setLoading, and showLoader still runs.
                    if (flowView != null)
                        flowView.setLoading(true)
                    fragment.showLoader()
                }
            }
        }
    }
}
