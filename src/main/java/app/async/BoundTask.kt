package app.async

import aadhaar.webview.AadhaarWebViewFragment
import android.view.View
import app.databinding.PaperlessBaseBinding

// Runs one of several deferred actions with two bound arguments, selected by kind.
class BoundTask(
    val target: Any?, val first: Any?, val second: Any?, val kind: Int
) : Runnable {
    /**
     * Every kind updates the fragment overlay. The arguments are cast per kind, and a mismatch
     * throws ClassCastException.
     */
    override fun run() {
        when (kind) {
            else -> {
                val aadhaarWebViewFragment: AadhaarWebViewFragment =
                    target as AadhaarWebViewFragment
                val viewBinder: PaperlessBaseBinding = first as PaperlessBaseBinding
                val errorMessage: String = second as String
                // Changes the overlay only while an activity and a view exist. It shows the error
                // as the title and hides the security-code error and the OTP input.
                if (aadhaarWebViewFragment.getActivity() != null && aadhaarWebViewFragment.getView() != null) {
                    viewBinder.overlayOtp.aadhaarTitle.setText(errorMessage)
                    val overlay = viewBinder.overlayOtp
                    overlay.aadhaarTitle.visibility = View.VISIBLE
                    overlay.securityCodeError.visibility = View.GONE
                    overlay.securityCodeRefresh.visibility = View.GONE
                }
            }
        }
    }

}
