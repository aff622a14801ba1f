package app.uitask

import com.caltevex.android.webview.WebViewActivity

/**
 * UI-thread actions by id. 7: the date picked in the bridge's date picker ("dd/MM/yyyy") goes to
 * the page's date callback.
 */
class UiActionTask(
    private val id: Int,
    private val activity: WebViewActivity,
    private val value: String
) : Runnable {
    override fun run() {
        when (id) {
            7 -> activity.loadJavascript("javascript:$dateCallbackFn('$value')")
        }
    }

    companion object {
        /**
         * Setting: the page's function that receives the picked date (no file of the app names it).
         */
        @JvmField
        var dateCallbackFn = "onDateSelected"
    }
}
