/*
 * Dispatches on taskId. Id 0 opens the camera, sets up the surface when the preview is ready and
 * posts a TaskRunnable to the UI thread. Id 9 hides a visible progress layout. Every other id runs
 * navigateBack on a WebViewActivity.
 */
package app.dispatch

import android.view.View

import com.caltevex.android.webview.WebViewActivity

import app.config.RemoteConfig
import app.databinding.PaperlessBaseBinding

class DispatchRunnable(val second: Any?, val taskId: Int) : Runnable {
    private fun navigateBack() {
        val paperlessActivity: WebViewActivity = second as WebViewActivity
        if (paperlessActivity.binding?.webBrowser?.url != null) {
            val sourceURL: String? =
                paperlessActivity.binding?.webBrowser?.url

            // Pages under the configured base URL get their back navigation through their own
            // JavaScript function. Any other page, or no page at all, falls back to the login
            // page.
            if (sourceURL!!.startsWith(RemoteConfig.getBaseUrl())) {
                paperlessActivity.binding?.webBrowser?.loadUrl("javascript:androidGoback();")
            } else {
                paperlessActivity.loadLoginPage()
            }
        } else {
            paperlessActivity.loadLoginPage()
        }
    }

    override fun run() {
        when (taskId) {
            0 -> {
                val task = second as CameraPreview
                task.openCamera()
                if (task.previewReady) {
                    task.setUpSurfaceAndCamera()
                }
                try {
                    task.activity?.runOnUiThread(TaskRunnable(task, 0))
                } catch (ignored: Throwable) {
                }
            }

            9 -> {
                val viewBinder = second as PaperlessBaseBinding
                val view = viewBinder.progressLayout
                if (view != null && view.visibility == View.VISIBLE) {
                    viewBinder.progressLayout.visibility = View.GONE
                }
            }
            else -> navigateBack()
        }
    }
}
