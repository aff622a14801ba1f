/*
 * Called with a Void result that it ignores. It reads the installed Google Play services APK
 * version and logs it with an SMS-retriever-started event.
 */
package app.bridge

import app.bitrate.SessionPrefs
import app.config.AnalyticsTracker
import com.google.android.gms.common.GoogleApiAvailability
import com.caltevex.android.webview.WebViewActivity

class PlayServicesVersionAction(
    private val activity: WebViewActivity
) : Function1<Void?, Unit> {

    override fun invoke(result: Void?) {
        val activityCtx = activity
        val prefs = SessionPrefs.prefs
        SessionPrefs.getUser()

        // Any error while reading the version yields 0, so the event is still logged.
        val playServiceVersion = try {
            GoogleApiAvailability.getInstance().getApkVersion(activityCtx)
        } catch (e: Throwable) {
            // Version stays 0 when it cannot be read
            0
        }

        // A logging failure is caught here so it can't propagate to the caller.
        try {
            // Log Analytics Event with the obtained version
            AnalyticsTracker.logEvent(
                "otp_autofill", "sms_retrieval", "success",
                type = "sms_retriever_started",
                properties = mapOf("play_service_version" to playServiceVersion)
            )
        } catch (_: Throwable) {
            // Ignore analytics failure
        }

    }
}
