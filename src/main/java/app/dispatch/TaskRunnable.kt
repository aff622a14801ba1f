package app.dispatch

import com.caltevex.android.webview.WebViewActivity

/**
 * kind selects the branch, and target must match the cast in that branch. Every kind other than 0
 * falls to the web view message branch.
 */
class TaskRunnable(val target: Any, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val preview = target as CameraPreview
                try {
                    // A failure while posting is swallowed, so this branch never throws.
                    preview.textureView.post(ActionRunnable(preview, 0))
                } catch (e: Throwable) {
                }
            }
            else -> {
                val activity: WebViewActivity = target as WebViewActivity
                activity.showMessage(activity.getLocalizedString("install_file_manager"))
            }
        }
    }
}
