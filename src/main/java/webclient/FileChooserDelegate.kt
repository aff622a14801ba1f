/*
 * Keeps the activity's single pending file-chooser callback current. Any earlier callback is first
 * answered with null so its chooser completes, then the new one is stored, cast to the activity
 * field's nullable type.
 */
package webclient

import android.net.Uri
import android.webkit.ValueCallback
import com.caltevex.android.helper.browserhelper.KbBrowserActivity

/**
 * FileChooserListener implementation delegating to the activity's
 * filePathCallback state.
 */
class FileChooserDelegate(private val activity: KbBrowserActivity) : FileChooserListener {
    override fun onFilesSelected(filePathCallback: ValueCallback<Array<Uri>>) {
        activity.filePathCallback?.onReceiveValue(null)
        @Suppress("UNCHECKED_CAST")
        activity.filePathCallback = filePathCallback as ValueCallback<Array<Uri?>?>
    }
}
