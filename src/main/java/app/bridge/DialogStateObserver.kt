/*
 * Observes an integer dialog state. State 1 shows a non-cancelable PromptDialog. State 0 dismisses
 * that dialog and resumes the page. On 0 it first reads isEnabled from the featureset config's
 * viewLayerType entry, and when SessionPrefs accepts that mode it starts an async WebView setup
 * that shares two holder refs. The page is then loaded either way.
 */
package app.bridge

import androidx.lifecycle.Observer
import com.caltevex.android.webview.WebViewActivity
import app.bitrate.SessionPrefs
import app.bitrate.ThreadUtil
import app.config.AnalyticsTracker
import app.dialog.PromptDialog
import android.opengl.GLSurfaceView
import reflect.holders.ObjectRef

class DialogStateObserver(
    private val activity: WebViewActivity,
) : Observer<Int?> {
    override fun onChanged(value: Int?) {
        // A null value counts as 0. Any other number matches neither branch and is ignored.
        when (value ?: 0) {
            1 -> {
                // Skips when a dialog is already on screen, so repeated 1s don't stack dialogs.
                // Only a showing dialog blocks this, not one that was dismissed.
                if (activity.uploadState?.isShowing != true) {
                    activity.uploadState = PromptDialog(activity, MaintenanceCheckListener(activity))
                    activity.uploadState?.setCancelable(false)
                    activity.uploadState?.show()
                }
            }
            0 -> {
                activity.uploadState?.takeIf { it.isShowing }?.dismiss()
                // Walk the "/"-separated path down into the feature set config
                var viewLayerType: Any? = AnalyticsTracker.getConfigMap("featureset")
                for (key in "viewLayerType".split('/')) {
                    if (viewLayerType is Map<*, *>) {
                        viewLayerType = viewLayerType[key]
                    }
                }
                // A missing entry, a non-map value or a non-number isEnabled falls back to 1.
                val isEnabled = ((viewLayerType as? Map<*, *>) ?: emptyMap<Any, Any>())["isEnabled"] as? Number ?: 1
                if (SessionPrefs.isEnabledForMode(isEnabled.toInt())) {
                    // Both holders go to the async call, so the event handler and the setup action
                    // read and write the same objects.
                    val glSurfaceRef = ObjectRef<GLSurfaceView?>()
                    val source = ObjectRef<String>()
                    source.value = ""
                    ThreadUtil.doAsyncWithCallback(EventHandler(source), WebViewSetupAction(source, glSurfaceRef, activity))
                }
                // Runs right after the async setup is started, without waiting for it to finish.
                activity.loadPage()
            }
        }
    }
}
