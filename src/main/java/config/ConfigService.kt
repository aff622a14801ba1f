/*
 * Defines a path-based config service. init must run first, then fetch loads a path and reports
 * through FetchCallback, and getDocument reads loaded data synchronously. A single deferred
 * callback can be registered and later run with a timeout.
 */
package config

import app.config.FetchResultLogger
import app.document.DocumentSnapshot
import android.content.Context

abstract class ConfigService {

    enum class ProviderType { CLOUDFLARE, FIREBASE, BE }

    companion object {
        @Volatile
        var instance: ConfigService? = null

        val path = mutableMapOf<String, String>()
    }

    interface FetchCallback {
        fun onSuccess(path: String)
        fun onError(path: String, message: String?, e: Throwable?)
    }

    interface MapCallback {
        fun onResult(map: LinkedHashMap<String, Any?>)
    }

    object Holder {
        @JvmStatic
        fun getInstance(): ConfigService {
            // Double-checked locking around the shared instance
            if (instance == null) {
                synchronized(ConfigService::class.java) {
                    if (instance == null) {
                        instance = ConfigServiceImpl()
                    }
                }
            }
            // Non-null here because the assignment happens inside the lock before this read, and
            // @Volatile makes it visible to other threads.
            return instance!!
        }
    }

    abstract fun init(
        context: Context,
        options: ConfigOptions,
        eventListener: FetchResultLogger
    )

    abstract fun fetch(path: String, callback: FetchCallback)

    abstract fun getDocument(path: String, key: String): DocumentSnapshot?

    abstract fun runDeferred(timeout: Long)

    abstract fun setDeferredCallback(callback: ((Long) -> Unit)?)
}
