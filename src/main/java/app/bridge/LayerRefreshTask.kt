/*
 * Applies a requested layer type to the activity's web view. When going from hardware to software
 * it passes through LAYER_TYPE_NONE first, and it builds a hardware layer at once when it can.
 */
package app.bridge

import android.view.View
import com.caltevex.android.webview.WebViewActivity

class LayerRefreshTask(
    private val layerType: Int,
    private val activity: WebViewActivity
) : Runnable {
    override fun run() {
        val webView = activity.binding?.webBrowser
        // A missing binding or web view turns every step here into a no-op.
        val isHardware = webView?.layerType == View.LAYER_TYPE_HARDWARE
        if (isHardware && layerType == View.LAYER_TYPE_SOFTWARE) {
            activity.binding?.webBrowser?.setLayerType(View.LAYER_TYPE_NONE, null)
        }
        activity.binding?.webBrowser?.setLayerType(layerType, null)
        // View.buildLayer throws if the view isn't attached to a window, hence this check.
        if (activity.binding?.webBrowser?.isAttachedToWindow == true) {
            val wv = activity.binding?.webBrowser
            if (wv?.layerType == View.LAYER_TYPE_HARDWARE) {
                wv.buildLayer()
            }
        }
    }
}
