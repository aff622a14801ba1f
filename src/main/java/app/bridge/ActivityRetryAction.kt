package app.bridge

import com.caltevex.android.webview.WebViewActivity
import kotlin.jvm.internal.Ref

class ActivityRetryAction(
    private val needsReload: Ref.BooleanRef,
    private val activity: WebViewActivity
) : () -> Unit {
    override fun invoke() {
        // The shared flag is read at run time, so later writes count.
        if (needsReload.element) {
            activity.setLayerTypeIfNeeded(1)
        }
    }
}
