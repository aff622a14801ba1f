package app.bridge

// The bridge's names for the WebViewActivity callback holders and the GPU renderer loader.
typealias LifecycleCallback = JsCallbackContext
typealias StateListener = ActivityHolder
typealias StateListenerGroup = ActivityContextHolder
typealias EventHandler = GpuRendererLoader
