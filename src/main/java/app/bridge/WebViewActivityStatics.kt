package app.bridge

import androidx.lifecycle.LiveData
import com.caltevex.android.webview.WebViewActivity

// WebViewActivity's static helpers under the names the bridge's GL and bit-rate callbacks call.

/**
 * Starts the renderer check (PowerVR and WebView version) that may switch the page to a software
 * layer.
 */
fun WebViewActivity.Companion.sendCurrentState(activity: WebViewActivity, renderer: String) =
    startBackgroundTask(activity, renderer)

fun WebViewActivity.Companion.observeLiveData(data: LiveData<*>?, activity: WebViewActivity) =
    activity.observeLiveData(data, activity)
