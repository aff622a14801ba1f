/*
 * Runs one UI action chosen by tag. The actions are: give a detection controller a new face
 * detector, show a progress layout, show a download-success snackbar, or cancel a splash screen's
 * pending navigation and navigate at once. target is cast to the type the chosen branch needs.
 */
package app.dispatch2

import aadhaar.webview.AadhaarWebViewFragment
import ai.syvevia.faceclient.facedetection.FaceDet
import android.view.View
import app.bitrate.SessionPrefs
import com.google.android.material.snackbar.Snackbar
import com.caltevex.android.splash.SplashActivity
import localization.LocalizedStrings

class SwitchRunnable(
    @JvmField val target: Any,
    @JvmField val tag: Int
) : Runnable {

    override fun run() {
        when (tag) {
            0 -> {
                val obj = target as DetectionController
                obj.faceDet = FaceDet()
            }
            7 -> {
                val obj = target as AadhaarWebViewFragment
                val p = obj.binding
                val loaderView = p?.progressLayout
                if (loaderView != null) {
                    loaderView.visibility = View.VISIBLE
                }
            }
            8 -> {
                val obj = target as app.nortarel.AadhaarWebViewFragment
                // Both null checks guard the !! calls and the snackbar anchor below. A
                // documentTitle of "PAPERLESSAADHAAR" in any letter case picks the paperless key,
                // and any other title picks the nortarel key.
                if (obj.activity != null && obj.view != null) {
                    val eventKey = if (obj.documentTitle.equals("paperlessAadhaar", ignoreCase = true)) {
                        "paperless_download_success"
                    } else {
                        "nortarel_download_success"
                    }
                    val activity = obj.activity!!
                    val message = LocalizedStrings.getInstance().getString(activity.applicationContext, eventKey)
                    SessionPrefs.getUserId()
                    val hostActivity = obj.activity!!
                    Snackbar.make(hostActivity.findViewById<View>(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
                }
            }
            else -> {
                // Every tag other than 0, 7 and 8 lands here.
                val obj = target as SplashActivity
                // The posted navigation is removed from the handler before navigateNext, so it
                // cannot fire a second navigation later.
                obj.navigationRunnable?.let { obj.mainHandler.removeCallbacks(it) }
                obj.navigationRunnable = null
                obj.navigateNext("default_runnable")
            }
        }
    }
}
