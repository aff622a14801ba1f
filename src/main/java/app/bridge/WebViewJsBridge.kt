package app.bridge

import com.google.gson.JsonObject
import com.caltevex.android.webview.WebViewActivity

/**
 * The Gson JSON is placed as the call's argument: "onDone" with {"a":1} runs
 * javascript:onDone({"a":1}). An empty name or another context type does nothing, and errors are
 * swallowed.
 */
class JsCallbackNotifierPrimary(private val callbackName: String, private val bridge: WebViewJsBridge) : (JsonObject) -> Unit {
    override fun invoke(callbackJson: JsonObject) {
        try {
            if (callbackName.isNotEmpty() && bridge.context is WebViewActivity) {
                bridge.gson.toJson(callbackJson).let { callbackData ->
                    bridge.context.evaluateJs("javascript:$callbackName($callbackData)")
                }
            }
        } catch (e: Throwable) {
        }
    }
}

/**
 * Same behaviour as JsCallbackNotifierPrimary.
 */
class JsCallbackNotifierSecondary(private val callbackName: String, private val bridge: WebViewJsBridge) : (JsonObject) -> Unit {
    override fun invoke(callbackJson: JsonObject) {
        try {
            if (callbackName.isNotEmpty() && bridge.context is WebViewActivity) {
                bridge.gson.toJson(callbackJson).run {
                    bridge.context.evaluateJs("javascript:$callbackName($this)")
                }
            }
        } catch (e: Throwable) {
        }
    }
}

/**
 * Same behaviour as JsCallbackNotifierPrimary.
 */
class JsCallbackNotifierTertiary(private val callbackName: String, private val bridge: WebViewJsBridge) : (JsonObject) -> Unit {
    override fun invoke(callbackJson: JsonObject) {
        try {
            if (callbackName.isNotEmpty() && bridge.context is WebViewActivity) {
                bridge.gson.toJson(callbackJson).run {
                    bridge.context.evaluateJs("javascript:$callbackName($this)")
                }
            }
        } catch (e: Throwable) {
        }
    }
}
