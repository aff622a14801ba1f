package app.bridge

// The bridge's names for the WebViewActivity callback holders and the GPU renderer loader.
typealias LifecycleCallback = JsCallbackContext
typealias StateListener = ActivityHolder
typealias StateListenerGroup = ActivityContextHolder
typealias EventHandler = GpuRendererLoader

// The bridge's names for three presenter calls.
fun WebViewBridge.clearSession() = reset()

fun WebViewBridge.getIdToken(jsCallbackFn: String, force: Boolean, useCache: Boolean) = buildUrl(jsCallbackFn, force, useCache)

fun WebViewBridge.getFirebaseConfig(documentName: String) = lookupValue(documentName)
