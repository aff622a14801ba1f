/*
 * Receives download broadcasts and hands each one, with its context and intent, to
 * DownloadCompleteAction on an async worker. No completion callback is passed, so the broadcast
 * returns at once.
 */
package app.bridge

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.caltevex.android.webview.WebViewActivity
import app.bitrate.ThreadUtil

class DownloadCompleteReceiver(
    private val activity: WebViewActivity
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        ThreadUtil.doAsyncWithCallback(DownloadCompleteAction(
            context,
            intent,
            activity
        ), null)
    }
}
