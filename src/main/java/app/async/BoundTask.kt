package app.async

import aadhaar.webview.AadhaarWebViewFragment
import android.view.View
import app.databinding.PaperlessBaseBinding
import registry.ClassRegistry
import resource.Resource

// Runs one of several deferred actions with two bound arguments, selected by kind.
class BoundTask(
    val target: Any?, val first: Any?, val second: Any?, val kind: Int
) : Runnable {
    /**
     * Kind 0 dispatches to the handler, kind 1 registers a resource, and any other kind updates
     * the fragment overlay. The arguments are cast per kind, and a mismatch throws
     * ClassCastException.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val handler: EventHandler = target as EventHandler
                handler.handle(
                    first as RequestSupport,
                    second as Map.Entry<Any?, Any?>
                )
            }
            1 -> {
                val registry: ClassRegistry = target as ClassRegistry
                registry.register(
                    first as String,
                    second as Resource
                )
            }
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
                    overlay.otpInput.visibility = View.GONE
                }
            }
        }
    }

}
