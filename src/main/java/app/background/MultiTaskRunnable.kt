/*
 * Shows a WebViewActivity message localized from the key in argument; every kind runs this one
 * branch.
 */
package app.background

import com.caltevex.android.webview.WebViewActivity

class MultiTaskRunnable(val kind: Int, val owner: Any, val argument: Any) : Runnable {

    override fun run() {
        when (kind) {
            else -> { val activity = owner as WebViewActivity; val key = argument as String
                activity.showMessage(activity.getLocalizedString(key))
            }
        }
    }
}
