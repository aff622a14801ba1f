/*
 * Turns a file-picker result into an upload. It opens the picked URI, reads its MIME type and
 * display name on the IO dispatcher, then hands the stream to the presenter. A missing URI, a
 * stream that will not open or an unknown MIME type ends with a "select_a_valid_file" toast and no
 * upload.
 */
package com.caltevex.android.webview

import android.content.Intent
import app.device.FileValidator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URLEncoder

suspend fun handleFilePickResult(data: Intent?, activity: WebViewActivity) {
    val url = data!!.data
    if (url == null) {
        activity.showToast(activity.getLocalizedString("select_a_valid_file"))
        return
    }

    val openInputStream = withContext(Dispatchers.IO) {
        try {
            activity.contentResolver.openInputStream(url)
        } catch (e: Exception) {
            null
        }
    }
    if (openInputStream == null) {
        activity.showToast(activity.getLocalizedString("select_a_valid_file"))
        return
    }

    val mimeType = withContext(Dispatchers.IO) {
        FileValidator.getMimeType(activity, url)
    }
    if (mimeType == null) {
        // The stream is already open at this point, so it is closed before giving up.
        runCatching { openInputStream.close() }
        activity.showToast(activity.getLocalizedString("select_a_valid_file"))
        return
    }

    // The encoded name is stored on the activity before the upload starts, and the same value is
    // passed to uploadFile.
    activity.uploadResult = withContext(Dispatchers.IO) {
        val context = activity
        var fileName: String? = null
        if (url.getScheme() == "content") {
            val cursor = context.contentResolver.query(url, null, null, null, null)
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    fileName = cursor.getString(cursor.getColumnIndex("_display_name"))
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
        }
        // Without a display name, the last path segment is used. For example, "/docs/id card.pdf"
        // gives "id card.pdf", which URL-encodes to "id+card.pdf".
        if (fileName == null) {
            fileName = url.path!!
            val lastIndexOfSep = fileName.lastIndexOf('/')
            if (lastIndexOfSep != -1) {
                fileName = fileName.substring(lastIndexOfSep + 1)
            }
        }
        URLEncoder.encode(fileName, "UTF-8")
    }
    activity.presenter.uploadFile(openInputStream, url, activity.uploadResult, mimeType, activity.bean)
}
