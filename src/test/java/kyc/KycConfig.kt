package kyc

import android.content.Context
import android.os.Looper
import app.document.DocumentSnapshot
import app.config.FetchResultLogger
import config.ConfigOptions
import config.ConfigService
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Shadows.shadowOf

/**
 * Retrofit hands its answers to the main thread only on Android (it asks java.vm.name): the tests that
 * take a request's answer say so in their own sandbox, @Config(instrumentedPackages = ["retrofit2"]).
 */
fun onDevice(test: () -> Unit) {
    val vm = System.getProperty("java.vm.name")
    System.setProperty("java.vm.name", "Dalvik")
    try { test() } finally { System.setProperty("java.vm.name", vm) }
}

/** Runs the main looper until [done] (an answer from another thread may be on its way). */
fun until(what: String, done: () -> Boolean) {
    repeat(400) { shadowOf(Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(25) }
    throw AssertionError(what)
}

/** A captcha image (1x1 PNG) as the OKYC API and the page send it. */
const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="

/** The remote "configs" document as the app reads it (RemoteConfig, EventLogger), given by the test. */
object KycConfig {
    /** The app's API, the file storage and the OKYC API at [server]. */
    fun set(server: MockWebServer, vararg more: Pair<String, Any?>) = set(mapOf(
        "urls" to mapOf("apiBaseUrl" to server.url("/api/").toString(), "firebaseStorageUrl" to server.url("/storage/").toString(),
            "okycApiBaseUrl" to server.url("/okyc/").toString(), "pdfPassRegEx" to "[A-Z]{4}[0-9]{4}")) + more)

    fun set(configs: Map<String, Any?>) {
        ConfigService.instance = object : ConfigService() {
            override fun getDocument(path: String, key: String) =
                if (key == "configs") DocumentSnapshot(key, configs, "map", path) else null
            override fun init(context: Context, options: ConfigOptions, eventListener: FetchResultLogger) {}
            override fun fetch(path: String, callback: FetchCallback) {}
            override fun runDeferred(timeout: Long) {}
            override fun setDeferredCallback(callback: ((Long) -> Unit)?) {}
        }
    }

    fun clear() { ConfigService.instance = null }
}
