/*
 * Implements the config service on an in-memory store seeded from SharedPreferences and a
 * RemoteStore that loads paths from the configured provider. Until init publishes both, fetch
 * fails and getDocument returns null. fetch answers at once when the collection is already in
 * memory; otherwise it parks the callback by path. In both cases it launches a background load,
 * whose result reaches a parked callback once through CallbackForwarder.
 */
package config

import app.analytics2.EventReporter
import com.caltevex.android.BuildConfig
import app.config.FetchResultLogger
import app.document.DocumentSnapshot
import app.remote.FetchTask
import app.remote.RemoteStore
import android.content.Context
import config.ConfigService.FetchCallback
import config.ConfigService.ProviderType
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import persistence.MemoryPersistence
import persistence.PersistenceBundle
import persistence.SharedPreferencesPersistence
import java.util.Timer
import java.util.concurrent.ConcurrentHashMap

class ConfigServiceImpl : ConfigService() {

    /**
     * Set by setDeferredCallback and cleared after runDeferred invokes it.
     */
    private var deferredCallback: ((Long) -> Unit)? = null
    private var store: PersistenceBundle? = null
    private var fetcher: RemoteStore? = null
    /**
     * Holds one waiting callback per trimmed path, and a second fetch of a path not yet in memory
     * replaces the earlier one. It is a concurrent map because the background coroutine removes
     * entries.
     */
    private val pendingCallbacks: MutableMap<String, FetchCallback> = ConcurrentHashMap()
    /**
     * Daemon timer, created on the first Cloudflare fetch that schedules a deferred task.
     */
    private val deferredTimer by lazy { Timer(true) }

    private class CallbackForwarder(private val delegate: ConfigServiceImpl) :
        FetchCallback {
        override fun onSuccess(path: String) {
            // remove makes delivery one-shot: the first result for a path consumes its callback,
            // and later results for that path are dropped.
            delegate.pendingCallbacks.remove(path)?.let {
                it.onSuccess(path)
            }
        }

        override fun onError(path: String, message: String?, e: Throwable?) {
            delegate.pendingCallbacks.remove(path)?.let {
                it.onError(path, message, e)
            }
        }
    }

    /**
     * Installed as the coroutine's exception handler, so a throwable escaping the launched block
     * goes straight to the caller's callback, bypassing pendingCallbacks.
     */
    private class FetchErrorHandler(
        private val callback: FetchCallback?,
        private val path: String
    ) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(
            context: CoroutineContext,
            exception: Throwable
        ) {
            callback?.onError(path, exception.localizedMessage, exception)
        }
    }

    override fun fetch(path: String, callback: FetchCallback) {
        try {
            if (path.isBlank() || store == null || fetcher == null) {
                callback.onError(path, "Config is not yet initialized", null)
                return
            }

            // Strips one leading and one trailing slash, so "/settings/app/" becomes
            // "settings/app" while inner slashes are kept.
            val trimmedPath = path.removePrefix("/").removeSuffix("/")

            if (store?.memoryPersistence?.hasCollection(trimmedPath) == true) {
                EventReporter.report(
                    eventName = "",
                    eventMessage = "",
                    path = trimmedPath,
                    eventType = "data_ready"
                )
                callback.onSuccess(trimmedPath)
            } else {
                pendingCallbacks[trimmedPath] = callback
            }

            // The load is launched in both branches, including when the caller was already
            // answered from memory.
            GlobalScope.launch(FetchErrorHandler(callback, trimmedPath)) {
                val remoteStore = fetcher
                if (remoteStore != null) {
                    val forwarder = CallbackForwarder(this@ConfigServiceImpl)
                    try {
                        // Each path is fetched once until its flag is set back to true
                        val claimed = synchronized(remoteStore.cache) {
                            (remoteStore.cache[trimmedPath] == null ||
                                remoteStore.cache[trimmedPath] == true).also {
                                // A null or true flag means no load is claimed. Flipping it to
                                // false under the cache lock lets only one of several concurrent
                                // fetches of a path proceed.
                                if (it) remoteStore.cache[trimmedPath] = false
                            }
                        }
                        if (claimed) {
                            val rootCollection = trimmedPath.substringBefore("/")
                            val providerType = remoteStore.options.providerType
                            if (providerType == ProviderType.CLOUDFLARE) {
                                // The first segment decides the route, so "settings/app" checks
                                // "settings". A root listed in keys uses Cloudflare plus a
                                // FetchTask run deferredDelayInMs later, and any other root goes
                                // to Firebase.
                                if (remoteStore.keys.contains(rootCollection)) {
                                    remoteStore.fetch(trimmedPath, ProviderType.CLOUDFLARE, forwarder)
                                    // Runs a deferred task after the configured delay
                                    deferredTimer.schedule(
                                        FetchTask(remoteStore, trimmedPath, forwarder),
                                        remoteStore.options.deferredDelayInMs
                                    )
                                } else {
                                    remoteStore.fetch(trimmedPath, ProviderType.FIREBASE, forwarder)
                                }
                            } else {
                                remoteStore.fetch(trimmedPath, providerType, forwarder)
                            }
                        }
                    } catch (e: Throwable) {
                        // Routed through the forwarder, so the caller hears of it only while its
                        // callback is still parked.
                        forwarder.onError(trimmedPath, null, e)
                    }
                }
            }
        } catch (e: Throwable) {
            callback.onError(path, null, e)
        }
    }

    override fun getDocument(path: String, key: String): DocumentSnapshot? {
        val trimmedPath = path.removePrefix("/").removeSuffix("/")
        val result = store?.let {
            // An even number of segments means the path ends in a document name
            if (trimmedPath.split("/").size % 2 == 0) {
                // Splits at the first slash only, so "a/b/c/d" reads document "b/c/d" of
                // collection "a".
                val first = trimmedPath.indexOf("/")
                it.memoryPersistence.getField(
                    collectionPath = trimmedPath.substring(
                        startIndex = 0,
                        endIndex = first
                    ),
                    documentName = trimmedPath.substring(first + 1),
                    key = key
                )
            } else it.memoryPersistence.getDocument(
                collectionPath = trimmedPath,
                documentName = key
            )
        }
        return result
    }

    override fun init(
        context: Context,
        options: ConfigOptions,
        eventListener: FetchResultLogger
    ) {
        BuildConfig.enabled = false
        val memoryPersistence = MemoryPersistence()
        val sharedPreferencesPersistence = SharedPreferencesPersistence()
        // Only sets preferences when none are held yet, using the private "configPreferences"
        // file.
        if (sharedPreferencesPersistence.preferences == null) {
            sharedPreferencesPersistence.preferences =
                context.getSharedPreferences("configPreferences", Context.MODE_PRIVATE)
        }
        val bundle = PersistenceBundle(
            options,
            memoryPersistence,
            sharedPreferencesPersistence
        )

        val remoteStore = RemoteStore(options, bundle)

        // Seeds the in-memory store with previously saved collections
        bundle.fallbackPersistence?.collections?.let {
            if (it.isNotEmpty()) {
                bundle.memoryPersistence.setCollections(it)
            }
        }

        store = bundle
        fetcher = remoteStore
        EventReporter.logger = eventListener
    }

    override fun setDeferredCallback(callback: ((Long) -> Unit)?) {
        deferredCallback = callback
    }

    override fun runDeferred(timeout: Long) {
        try {
            // Clearing comes after the call, so a callback that throws stays registered and its
            // exception is swallowed.
            deferredCallback?.invoke(timeout)
            deferredCallback = null
        } catch (e: Throwable) {
        }
    }
}
