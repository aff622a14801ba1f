/*
 * Runs one of two delayed tasks for an AadhaarWebViewFragment, chosen by action. Value 0 handles a
 * page-load timeout; any other value shows a download-success snackbar. The timeout branch depends
 * on the fragment's timeoutPending flag, so a run after the flag was cleared does nothing.
 */
package aadhaar.webview

import android.view.View

import app.bitrate.SessionPrefs
import localization.LocalizedStrings

import com.google.android.material.snackbar.Snackbar

class DelegatingRunnable(val owner: AadhaarWebViewFragment, val action: Int) :
    Runnable {
    override fun run() {
        when (action) {
            0 -> {
                // Page load timed out: report the site as unreachable
                if (owner.timeoutPending.get()) {
                    owner.stopWebLoading()
                    // Cleared right after stopping, so this timeout reports NOT_REACHABLE only
                    // once until the flag is set again.
                    owner.timeoutPending.set(false)
                    owner.trackEvent("uidai_not_reachable", null)
                    owner.listener?.onResult(
                        AadhaarErrorFragment.ErrorType.NOT_REACHABLE,
                        "uidai website not reachable"
                    )
                }
            }

            else -> {
                // The fragment may be detached or have lost its view by the time this runs; then
                // no snackbar is shown.
                if (owner.activity != null && owner.view != null) {
                    // Case-insensitive match: a title such as "PaperlessAadhaar_file" picks
                    // paperless_download_success, and any other title picks
                    // nortarel_download_success.
                    val key = if (owner.documentTitle.contains("paperlessAadhaar", ignoreCase = true)) {
                        "paperless_download_success"
                    } else {
                        "nortarel_download_success"
                    }
                    val context = owner.activity!!
                    val message = LocalizedStrings.getInstance()
                        .getString(context.applicationContext, key)
                    SessionPrefs.getUser()
                    Snackbar.make(
                        owner.activity!!.findViewById<View>(android.R.id.content),
                        message,
                        Snackbar.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }
}
