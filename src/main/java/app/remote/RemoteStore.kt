/*
 * Fetches configuration for a path from a remote provider picked by type, merges the result into
 * local persistence, and reports back through a callback. The cache maps each path to a Boolean
 * flag. A response is merged only while that flag is false, and the flag is then set to true;
 * FetchTask also retries only while it is false. When the backend provider fails, the code falls
 * back to data already in memory persistence, reports whether any was found, and then asks
 * ConfigService to run its deferred work.
 */
package app.remote

import android.util.Log
import app.analytics2.EventReporter
import config.ConfigOptions
import config.ConfigService
import com.caltevex.android.BuildConfig
import persistence.PersistenceBundle
import providers.ConfigProvider
import providers.ProviderCallback
import providers.ProviderRegistry

class RemoteStore(val options: ConfigOptions, val localStore: PersistenceBundle) {
    /**
     * Values are read back with Boolean casts in fetch and in FetchTask, so any other value type
     * makes those reads throw.
     */
    @Volatile
    var cache = LinkedHashMap<String, Any>()
    val keys = listOf("config_android", "yplocale")

    fun fetch(path: String, providerType: ConfigService.ProviderType, callback: ConfigService.FetchCallback?) {
        // A fresh registry is built on every call, so no provider is shared between fetches.
        val registry = ProviderRegistry()
        val provider: ConfigProvider? = when (providerType) {
            ConfigService.ProviderType.CLOUDFLARE -> {
                registry.register(options.cloudflareApiUrl, ConfigProvider.ProviderKind.CLOUDFLARE_API, null)
                registry.providers[ConfigProvider.ProviderKind.CLOUDFLARE_API]
            }
            ConfigService.ProviderType.FIREBASE -> {
                registry.register(options.backendApiUrl, ConfigProvider.ProviderKind.BE_API, null)
                // Firestore is registered with BE_API as its third argument, and only a BE_API
                // failure reaches the local fallback below.
                registry.register(options.firestoreApiUrl, ConfigProvider.ProviderKind.FIREBASE_API, ConfigProvider.ProviderKind.BE_API)
                registry.providers[ConfigProvider.ProviderKind.FIREBASE_API]
            }
            ConfigService.ProviderType.BE -> {
                registry.register(options.backendApiUrl, ConfigProvider.ProviderKind.BE_API, null)
                registry.providers[ConfigProvider.ProviderKind.BE_API]
            }
        }

        if (provider != null) {
            provider.fetch(path, object : ProviderCallback {
                override fun onSuccess(path: String, providerType: ConfigProvider.ProviderKind, data: Map<String, Any>) {
                    if (BuildConfig.DEBUG) {
                        Log.i("RemoteStore", "fetch: onSuccess path: $path providerType: $providerType data: $data")
                    }

                    try {
                        // A missing entry, or a flag that is already true, drops the response
                        // without calling the callback.
                        if (cache[path] != null && !(cache[path] as Boolean)) {
                            cache[path] = true

                            // 段数为偶数时是文档路径, 去掉最后一段得到集合路径
                            val paramsLength = path.split("/")
                            // For "config/android" (two segments) newPath becomes "config"; for
                            // "config" (one segment) the whole path is kept.
                            val newPath = path.substring(0, if (paramsLength.size % 2 == 0) path.lastIndexOf("/") else path.length)

                            // Data goes into memory persistence first, then into the fallback
                            // store when one is present.
                            localStore.memoryPersistence.mergeDocuments(newPath, data)
                            localStore.fallbackPersistence?.mergeDocuments(newPath, data)

                            callback?.onSuccess(path)
                        }
                    } catch (e: Throwable) {
                        // A failed cast, merge or notification reports onError with the exception
                        // that was thrown.
                        callback?.onError(path, null, e)
                    }
                }

                override fun onFailure(path: String, providerType: ConfigProvider.ProviderKind, errorCode: String?, exception: Throwable?) {
                    if (BuildConfig.DEBUG) {
                        Log.e("RemoteStore", "fetch: onFailure path: $path, providerType: $providerType, errorCode: null, errorMessage: $errorCode", exception)
                    }

                    try {
                        // Failures from other provider kinds are ignored here.
                        if (providerType == ConfigProvider.ProviderKind.BE_API) {
                            // The last provider failed: the path may be fetched again.
                            cache[path] = true
                            // 后端请求失败时回退到本地缓存: 偶数段为文档, 奇数段为集合
                            val pathLength = path.split("/")
                            // For "config/android", collectionId is "config" and documentId is
                            // "android".
                            val data = if (pathLength.size % 2 == 0) {
                                val attachedId = path.lastIndexOf("/")
                                val collectionId = path.substring(0, attachedId)
                                val documentId = path.substring(attachedId + 1)

                                localStore.memoryPersistence.getDocument(collectionId, documentId)
                            } else {
                                localStore.memoryPersistence.getCollection(path)
                            }

                            // Records whether a cached copy existed for this path.
                            EventReporter.report("", if (data != null) "success" else "failure", null, path, "cached_data", null)

                            if (data != null) {
                                callback?.onSuccess(path)
                            } else {
                                callback?.onError(path, errorCode, exception)
                            }

                            // This runs after the callback on both the hit branch and the miss
                            // branch.
                            ConfigService.Holder.getInstance().runDeferred(0L)
                        }
                    } catch (e: Throwable) {
                        // Errors inside the fallback report the provider's original code and
                        // exception, not the error that was thrown.
                        callback?.onError(path, errorCode, exception)
                    }
                }
            })
        } else {
            // No provider was found for the kind, so the callback gets no code and no exception.
            callback?.onError(path, null, null)
        }
    }
}
