/*
 * Receives the WebView's file-chooser callback so that selected URIs can be delivered later.
 */
package webclient

import android.net.Uri
import android.webkit.ValueCallback

interface FileChooserListener {
    fun onFilesSelected(filePathCallback: ValueCallback<Array<Uri>>)
}
