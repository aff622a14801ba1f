/*
 * Runnable that applies a soft-input mode to the bridge context's window; it is posted through
 * runOnUiThread because window changes need the UI thread.
 */
package webclient

import com.caltevex.android.helper.browserhelper.KbBrowserActivity

class SoftInputModeSetter(
    val bridge: WebViewBridge,
    val softInputMode: Int
) : Runnable {
    override fun run() {
        (bridge.context as KbBrowserActivity).window.setSoftInputMode(softInputMode)
    }
}
