/*
 * Single-method contract for handing a WebView file chooser's ValueCallback to whatever shows the
 * picker.
 */
package app.bridge

import android.net.Uri
import android.webkit.ValueCallback

interface FileChooserCallback {
    fun onShowFileChooser(filePathCallback: ValueCallback<Array<Uri>>)
}
