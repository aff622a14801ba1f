/*
 * Posts a big-text notification for a finished download, only when the default channel is enabled.
 * The notification is titled with the localized download_success string and carries the intent
 * that opens the file.
 */
package app.bridge

import android.content.Context
import android.content.Intent
import app.notifications.NotificationHelper
import app.bitrate.NotificationUtils
import com.caltevex.android.webview.WebViewActivity

class DownloadSuccessHandler(
    private val activity: WebViewActivity,
    private val uriString: String,
    private val context: Context,
    private val intent: Intent,
) {
    fun run() {
        val channelId = NotificationHelper.defaultChannelId
        if (NotificationUtils.isChannelEnabled(activity, channelId)) {
            val title = activity.getLocalizedString("download_success")
            // The text is the last path segment of the local URI, e.g. '.../Download/report.pdf'
            // gives 'report.pdf'.
            val text = uriString.split("/").last()
            NotificationHelper.showBigTextNotification(title, text, channelId, context, intent, null)
        }
    }
}
