package app.dispatch2

import ai.syvevia.faceclient.facedetection.FaceDet
import android.view.View
import androidx.camera.core.impl.b2_2
import app.bitrate.SessionPrefs
import com.appsflyer.AFLogger
import com.appsflyer.internal.AFd1fSDK
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import com.caltevex.android.splash.SplashActivity
import nortarel.NortaRelFragment
import localization.LanguageManager
import paperless.AadhaarWebViewFragment
import app.device.TokenRefreshScheduler
import search.SearchHelper
import tasks.Refreshable
import tasks.ResultCallback

class SwitchRunnable(
    @JvmField val target: Any,
    @JvmField val tag: Int
) : Runnable {

    override fun run() {
        // tag decides how target is cast. A mismatched pair throws ClassCastException.
        when (tag) {
            0 -> {
                val obj = target as DetectionController
                obj.faceDet = FaceDet()
            }
            1 -> {
                val obj = target as ResultCallback
                obj.done = true
                obj.complete()
            }
            2 -> {
                val obj = target as Refreshable
                if (!obj.stopped) {
                    obj.refresh()
                }
            }
            3 -> {
                target as SearchHelper
                throw NullPointerException()
            }
            4 -> {
                AFLogger.b(target as Function1<*, *>)
            }
            5 -> {
                AFd1fSDK.c(target as AFd1fSDK)
            }
            6 -> {
                val obj = target as FirebaseMessaging
                val g = obj.g
                // The check and the read hold g's lock. An explicit g.c wins; only when it is null
                // is obj.a.j() used.
                val autoInitEnabled = synchronized(g) {
                    g.a()
                    val bool = g.c
                    if (bool != null) bool else obj.a.j()
                }
                if (autoInitEnabled) {
                    obj.g()
                }
            }
            7 -> {
                val obj = target as AadhaarWebViewFragment
                val p = obj.binding
                val loaderView = p?.loaderView
                if (loaderView != null) {
                    loaderView.visibility = View.VISIBLE
                }
            }
            8 -> {
                val obj = target as NortaRelFragment
                // Skipped once the fragment has no activity or view, since both are dereferenced
                // below.
                if (obj.activity != null && obj.view != null) {
                    // The message key depends on the document type, compared ignoring case.
                    val eventKey = if (obj.documentType().equals("paperlessAadhaar", ignoreCase = true)) {
                        "paperless_download_success"
                    } else {
                        "nortarel_download_success"
                    }
                    val activity = obj.activity!!
                    val message = LanguageManager.getInstance().getString(activity.applicationContext, eventKey)
                    SessionPrefs.getUserId()
                    val hostActivity = obj.activity!!
                    Snackbar.h(hostActivity.findViewById(android.R.id.content), message).i()
                }
            }
            9 -> {
                val obj = target as TokenRefreshScheduler.ScheduledTask
                try {
                    // Runs only while a handle is set, and cancels before running. Any throwable
                    // goes to b2_2.f and is not rethrown.
                    if (obj.handle != null) {
                        obj.cancel()
                        obj.task.run()
                    }
                } catch (th: Throwable) {
                    b2_2.f(th, "e", th)
                }
            }
            else -> {
                // Every tag other than 0 to 9 lands here.
                val obj = target as SplashActivity
                // The pending navigation callback is removed first, so only the call below
                // navigates.
                obj.navigationRunnable?.let { obj.mainHandler.removeCallbacks(it) }
                obj.navigationRunnable = null
                obj.navigateNext("default_runnable")
            }
        }
    }
}
