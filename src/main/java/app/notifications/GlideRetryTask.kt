/*
 * Makes a second, blocking attempt to fetch the notification image through Glide, from the URL
 * that NotificationImageLoader.buildImageUrl derives from its shared fields. A decoded bitmap goes
 * to NotificationImageLoader.showNotification for a picture notification. A null bitmap or any
 * thrown error falls through to the Retrofit download.
 */
package app.notifications

import android.content.Context
import android.content.Intent
import app.config.AnalyticsTracker
import com.bumptech.glide.Glide
import app.reporting.ErrorReporter

/**
 * Handles Glide-based retry image loading
 */
class GlideRetryTask(
    private val context: Context,
    private val intent: Intent
) {

    fun retryWithGlide() {
        try {
            val requestManager = Glide.with(context)
            val requestBuilder = requestManager.asBitmap()
                .load(NotificationImageLoader.buildImageUrl())

            // submit() with no size asks for the image at its original size, and get() below
            // blocks the calling thread until the load finishes or fails.
            val futureTarget = requestBuilder.submit()
            try {
                val bitmap = futureTarget.get()

                if (bitmap != null) {
                    AnalyticsTracker.logEvent("ct_notif", "glide", "success", image = "image")
                    NotificationImageLoader.showNotification(context, intent, bitmap)
                } else {
                    AnalyticsTracker.logEvent("ct_notif", "glide", "failure", message = "bitmap is null", image = "image")
                        NotificationImageLoader.loadBitmapWithRetrofit(context, intent)
                }
            } finally {
                // Runs whether the load succeeded, returned null or threw, so the Glide request is
                // released on every path.
                requestManager.clear(futureTarget)
            }
        } catch (t: Throwable) {
            AnalyticsTracker.logEvent("ct_notif", "glide", "exception", message = t.localizedMessage ?: "", image = "image")
            NotificationImageLoader.loadBitmapWithRetrofit(context, intent)
            ErrorReporter.getInstance().recordException(t)
        }
    }

}
