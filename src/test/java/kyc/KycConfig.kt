package kyc

import android.content.Context
import app.document.DocumentSnapshot
import app.config.FetchResultLogger
import config.ConfigOptions
import config.ConfigService

/**
 * Retrofit hands its answers to the main thread only on Android (it asks java.vm.name): the tests that
 * take a request's answer say so in their own sandbox, @Config(instrumentedPackages = ["retrofit2"]).
 */
fun onDevice(test: () -> Unit) {
    val vm = System.getProperty("java.vm.name")
    System.setProperty("java.vm.name", "Dalvik")
    try { test() } finally { System.setProperty("java.vm.name", vm) }
}

/** The remote "configs" document as the app reads it (RemoteConfig, EventLogger), given by the test. */
object KycConfig {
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

    /** AppsFlyer's logEvent needs its LVL library, which is not on the class path: the events go to its block list. */
    fun blocked(vararg events: String) = "eventConfig" to mapOf("appsflyer" to mapOf("blockedEvents" to mapOf("includeList" to events.toList())))
}
