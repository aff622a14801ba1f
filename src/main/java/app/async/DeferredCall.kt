/*
 * Runs a deferred UI action chosen by kind. One kind hides a fragment's progress layout. Another
 * reports a failed download by deleting the file and showing a localized snackbar. A third cancels
 * the splash screen's pending fallback and navigates on. The target is cast to the type each kind
 * expects, so callers must pair each kind with the matching object.
 */
package app.async

import aadhaar.webview.AadhaarWebViewFragment
import android.view.View
import app.bitrate.SessionPrefs
import app.device.AadhaarFiles
import com.google.android.material.snackbar.Snackbar
import com.caltevex.android.splash.SplashActivity
import localization.LocalizedStrings

// Runs one of several deferred actions on the target, selected by kind.
class DeferredCall(
    val target: Any?, val kind: Int
) : Runnable {

    /**
     * Each kind casts target to a different type, and a mismatch throws ClassCastException. Any
     * kind not listed does nothing.
     */
    override fun run() {
        when (kind) {
            9 -> {
                val fragment: AadhaarWebViewFragment = target as AadhaarWebViewFragment
                // When binding is null, the ?. chain does nothing.
                fragment.binding?.progressLayout?.visibility = View.GONE
            }
            10 -> {
                val aadhaarWebViewFragment: app.nortarel.AadhaarWebViewFragment =
                    target as app.nortarel.AadhaarWebViewFragment
                // The work is skipped when the fragment is detached or has no view, because both
                // the file deletion and the snackbar need the activity.
                if (aadhaarWebViewFragment.getActivity() != null && aadhaarWebViewFragment.getView() != null) {
                    AadhaarFiles.deleteAadhaarFile(
                        aadhaarWebViewFragment.getActivity()!!,
                        aadhaarWebViewFragment.documentTitle
                    )
                    // The title, matched case-insensitively, picks the message key. For example,
                    // "MyPaperlessAadhaar.zip" selects paperless_download_failed, and any other
                    // title selects nortarel_download_failed.
                    val string: String =
                        if (aadhaarWebViewFragment.documentTitle.contains("paperlessAadhaar", true)) "paperless_download_failed" else "nortarel_download_failed"
                    val message = LocalizedStrings.getInstance().getString(
                        aadhaarWebViewFragment.getActivity()!!.applicationContext, string
                    )
                    SessionPrefs.getUser()
                    val activity = aadhaarWebViewFragment.getActivity()!!
                    Snackbar.make(activity.findViewById<View>(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
                }
            }
            12 -> {
                val activity: SplashActivity = target as SplashActivity
                val fallback = activity.fallbackRunnable
                // The fallback is taken off the handler before the field is cleared, so a pending
                // post of it cannot run after this navigation.
                if (fallback != null) {
                    activity.mainHandler.removeCallbacks(fallback)
                }
                activity.fallbackRunnable = null
                activity.navigateNext("fallback_runnable")
            }
        }
    }

}
