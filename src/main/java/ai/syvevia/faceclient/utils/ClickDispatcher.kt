/*
 * Runs one stored action when executed as a Runnable, chosen by an integer code: 0 registers
 * sensors, 9 scrolls a PDF password fragment's scroll view, and every other code reloads a WebView
 * through JavaScript.
 */
package ai.syvevia.faceclient.utils

import aadhaar.webview.PdfPasswordFragment
import android.webkit.WebView
import app.device.loge

class ClickDispatcher(obj: Any?, i: Int) : Runnable {
    val target = obj
    val type   = i

    override fun run() {
        when (type) {
            0 -> {
                (target as DTSensorBiometrics).registerAllSensors()
            }
            9 -> {
                val fragment = target as PdfPasswordFragment
                val binding = fragment.binding
                if (binding != null) {
                    val scrollView = binding.scrollView
                    if (scrollView != null) {
                        scrollView.fullScroll(130)
                    }
                }
            }
            else -> {
                // Only this branch tolerates a null target; the other branches cast to non-null
                // types and throw on a null or mismatched target.
                val webView = target as WebView?
                if (webView != null) {
                    try {
                        webView.loadUrl("javascript:window.location.reload()")
                    } catch (th: Throwable) {
                        loge(th)
                    }
                }
            }
        }
    }
}
