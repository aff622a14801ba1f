package util

/**
 * WebViewActivity's name for the app's trace timer (start/stop by trace name).
 */
typealias PerfTracer = app.bitrate.PerfTracer
