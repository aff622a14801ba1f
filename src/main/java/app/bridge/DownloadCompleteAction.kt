/*
 * Handles a finished download on a worker thread. It first checks the broadcast's id against the
 * downloadId on the activity's bean, then queries DownloadManager for that entry and tells the
 * page the outcome through the bean's downloadCallback. On success it builds a Uri another app can
 * open, posts a notification from the push notification executor and, when the bean's
 * notifyEnabled is set, opens the file on the UI thread. Any exception sends a CallbackRunnable to
 * the UI thread, and the cursor is closed in every case.
 */
package app.bridge

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import app.bitrate.ThreadUtil.ExecutorType
import app.bitrate.SessionPrefs
import app.bitrate.ThreadUtil
import app.device.FileValidator
import app.dispatch.CallbackRunnable
import com.caltevex.android.webview.WebViewActivity
import java.io.File

class DownloadCompleteAction(
    private val context: Context?,
    private val intent: Intent?,
    private val activity: WebViewActivity,
) : () -> Unit {
    override fun invoke() {
        val id = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        // Only the download whose id equals the bean's downloadId is handled; broadcasts for other
        // downloads fall through without any callback.
        if (id == activity.bean.downloadId) {
            var cursor: Cursor? = null
            try {
                // A null context throws here and takes the catch path.
                val dm = context!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                cursor = dm.query(DownloadManager.Query().setFilterById(activity.bean.downloadId))
                // Only the first row is read. An empty result leaves the page without any
                // callback.
                if (cursor != null && cursor.moveToNext()) {
                    val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    val uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                    // Closed early once both columns are read; the finally block closes it again,
                    // which Cursor allows.
                    cursor.close()
                    when (status) {
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            val uri = uriString.toUri()
                            val file = File(uri.path!!)
                            val contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                FileProvider.getUriForFile(context, "com.caltevex.android.fileprovider", file)
                            } else {
                                Uri.fromFile(file)
                            }
                            // The page receives '200' before the notification is posted or the
                            // file is opened.
                            activity.evaluateJs("javascript:${activity.bean.downloadCallback}('200')")
                            val openIntent = Intent(Intent.ACTION_VIEW).apply {
                                setDataAndType(contentUri, FileValidator.getMimeType(context, contentUri))
                                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            }
                            // The notification is built on the push notification executor, off
                            // this worker.
                            ThreadUtil.runOnExecutor(ExecutorType.PUSH_NOTIFICATION) {
                                DownloadSuccessHandler(activity, uriString, context, openIntent).run()
                            }
                            // notifyEnabled decides whether the file opens automatically;
                            // startActivity is posted to the UI thread.
                            if (activity.bean.notifyEnabled) {
                                activity.runOnUiThread { context.startActivity(openIntent) }
                            }
                        }
                        // The page receives '461' on failure. Other statuses, such as pending or
                        // paused, send nothing.
                        DownloadManager.STATUS_FAILED -> {
                            activity.evaluateJs("javascript:${activity.bean.downloadCallback}('461')")
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure ends here with a CallbackRunnable holding code 5 on the UI thread,
                // for example a null context or a successful row whose local URI has no path.
                activity.runOnUiThread(CallbackRunnable(activity, 5))
                e.localizedMessage
                SessionPrefs.userId
            } finally {
                cursor?.close()
            }
        }
    }
}
