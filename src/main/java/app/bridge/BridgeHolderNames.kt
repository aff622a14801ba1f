package app.bridge

// The bridge's names for the WebViewActivity callback holders.
typealias LifecycleCallback = JsCallbackContext
typealias StateListener = ActivityHolder
typealias StateListenerGroup = ActivityContextHolder
