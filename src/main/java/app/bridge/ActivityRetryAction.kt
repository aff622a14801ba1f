/*
 * A no-argument callback that passes layer type 1 to the activity, the value setWebViewLayerType
 * uses for "software", but only while the shared reload flag is true.
 */
package app.bridge

import com.caltevex.android.webview.WebViewActivity
import reflect.holders.BooleanRef

class ActivityRetryAction(
    private val needsReload: BooleanRef,
    private val activity: WebViewActivity
) : () -> Unit {
    override fun invoke() {
        if (needsReload.value) {
            activity.setLayerTypeIfNeeded(1)
        }
    }
}
