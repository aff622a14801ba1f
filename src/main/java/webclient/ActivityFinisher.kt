/*
 * Callable action that sets result code 1201 on the browser activity, then finishes it.
 */
package webclient

import com.caltevex.android.helper.browserhelper.KbBrowserActivity

class ActivityFinisher(private val activity: KbBrowserActivity) : () -> Unit {
    override fun invoke() {
        activity.setResult(1201)
        activity.finish()
    }
}
