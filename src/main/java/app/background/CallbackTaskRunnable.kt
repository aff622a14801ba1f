/*
 * Launches the RazorpayHelper activity for a result from the WebViewActivity in target, passing
 * the String in argument as the params extra; kind is ignored.
 */
package app.background

import android.content.Intent
import com.caltevex.android.webview.WebViewActivity
import com.caltevex.android.helper.handlers.RazorpayHelper

class CallbackTaskRunnable(val kind: Int, val target: Any?, val argument: Any?) : Runnable {
    override fun run() {
        when (kind) {
            else -> {
                // A target or argument of another type throws ClassCastException here or on the
                // next line.
                val activity = target as WebViewActivity
                val params = argument as String
                val intent = Intent(activity, RazorpayHelper::class.java)
                intent.putExtra("params", params)
                activity.startActivityForResult(intent, 31)
            }
        }
    }
}
