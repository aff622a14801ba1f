/*
 * Fetches a push notification's picture and posts it, trying three download paths in turn. The
 * fields title, messageBody, imageUrl, channelId and actionTitle must be set before
 * downloadBitmapHttp is called. Every later step, GlideRetryTask included, reads these fields
 * rather than taking parameters, so one push must finish before the next overwrites them. The
 * chain runs HttpURLConnection first, then Glide, then Retrofit. The last fallback posts a
 * big-text notification without a picture.
 */
package app.notifications

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.device.loge
import app.bitrate.SessionPrefs
import app.config.AnalyticsTracker
import app.config.ApiClientFactory
import app.config.RemoteConfig
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.google.gson.GsonBuilder
import app.reporting.ErrorReporter
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Handles all image loading strategies for notifications
 */
object NotificationImageLoader {

    /**
     * These are per-push state; as fields of an object they hold only the latest push's values.
     */
    var title: String = ""
    var messageBody: String = ""
    var imageUrl: String = ""
    var channelId: String = ""
    var actionTitle: String? = null

    /**
     * This is the final fallback: a Retrofit download of buildImageUrl() that blocks the calling
     * thread. A decoded bitmap gives a picture notification, while a failed status, undecodable
     * bytes or a thrown error give the text notification.
     */
    fun loadBitmapWithRetrofit(context: Context, intent: Intent) {
        try {
            if (ApiClientFactory.instance == null) {
                ApiClientFactory.instance = ApiClientFactory()
            }
            val baseUrl: String = RemoteConfig.getBaseUrl()
            SessionPrefs.userId
            val client = ApiClientFactory.buildClient(ApiClientFactory.defaultLoggingInterceptor(), 30L, null)
            val gson = GsonBuilder().create()
            val apiInterface = ApiClientFactory.createService(baseUrl, client, gson)
            val call = apiInterface.downloadImage(buildImageUrl())
            // execute() is synchronous and returns only once the response or a failure arrives.
            val response = call.execute()
            if (response.isSuccessful) {
                // a successful response without a body shows nothing
                response.body()?.byteStream()?.use {
                    val bitmap = BitmapFactory.decodeStream(it)
                    if (bitmap != null) {
                        AnalyticsTracker.logEvent("ct_notif", "retrofit", "success", image = "image")
                        showNotification(context, intent, bitmap)
                    } else {
                        AnalyticsTracker.logEvent("ct_notif", "retrofit", "failure", message = "bitmap is null", image = "image")
                        showNotification(context, intent, null)
                    }
                }
            } else {
                // The error body's text, or "" when there is none, is recorded as the failure
                // message.
                AnalyticsTracker.logEvent("ct_notif", "retrofit", "failure", message = response.errorBody()?.string() ?: "", image = "image")
                showNotification(context, intent, null)
            }
        } catch (t: Throwable) {
            AnalyticsTracker.logEvent("ct_notif", "retrofit", "exception", message = t.localizedMessage ?: "", image = "image")
            showNotification(context, intent, null)
            ErrorReporter.getInstance().recordException(t)
        }
    }

    /**
     * This is the first attempt. It fetches imageUrl exactly as set, without buildImageUrl's
     * cleanup, over a connection wrapped by Firebase Performance. The stream and connection are
     * closed before any notification work starts.
     */
    fun downloadBitmapHttp(context: Context, intent: Intent) {
        var bitmap: Bitmap? = null
        var inputStream: InputStream? = null
        var httpConnection: HttpURLConnection? = null

        try {
            httpConnection = FirebasePerfUrlConnection.instrument(URL(imageUrl).openConnection()) as HttpURLConnection
            httpConnection.doInput = true
            httpConnection.connect()
            inputStream = httpConnection.inputStream
            // decodeStream returns null for data that isn't an image, and an error status makes
            // inputStream throw; either way bitmap stays null and the Glide retry runs.
            bitmap = BitmapFactory.decodeStream(inputStream)
        } catch (t: Throwable) {
            // Failures here are only recorded. The second try block still runs with a null bitmap.
            AnalyticsTracker.logEvent("ct_notif", "http_url_conn", "exception", message = t.localizedMessage ?: "", image = "image")
            ErrorReporter.getInstance().recordException(t)
        } finally {
            try {
                inputStream?.close()
                httpConnection?.disconnect()
            } catch (t: Throwable) {
                loge(t)
            }
        }

        // The Glide retry, and through it the Retrofit fallback, run synchronously, so this method
        // returns only after the whole chain is done.
        try {
            SessionPrefs.userId
            if (bitmap != null) {
                NotificationHelper.showBigPictureNotification(
                    title, messageBody, channelId, context, intent, bitmap, actionTitle
                )
            } else {
                // Run here, on the push's own turn of the push executor, before the next push sets the fields
                GlideRetryTask(context, intent).retryWithGlide()
            }
        } catch (t: Throwable) {
            // A throw while posting still ends in a text notification.
            AnalyticsTracker.logEvent("ct_notif", "on_post_exec", "exception", message = t.localizedMessage ?: "", image = "image")
            showNotification(context, intent, null)
            ErrorReporter.getInstance().recordException(t)
        }
    }

    fun buildImageUrl(): String {
        return imageUrl
            .replace("///", "/")
            .replace("//", "/")
            .replace("http:/", "http://")
            .replace("https:/", "https://")
    }

    /**
     * Every path ends here. A non-null bitmap gives a picture notification and null gives the
     * big-text one, both built from the shared fields. Errors are caught and logged, so callers
     * never see a throw from this method.
     */
    fun showNotification(context: Context, intent: Intent, bitmap: Bitmap?) {
        try {
            if (bitmap != null) {
                NotificationHelper.showBigPictureNotification(
                    title, messageBody, channelId, context, intent, bitmap, actionTitle
                )
            } else {
                NotificationHelper.showBigTextNotification(
                    title, messageBody, channelId, context, intent, actionTitle
                )
            }
        } catch (t: Throwable) {
            AnalyticsTracker.logEvent("ct_notif", "send_notif", "exception", message = t.localizedMessage ?: "", image = "image")
            loge(t)
        }
    }
}
