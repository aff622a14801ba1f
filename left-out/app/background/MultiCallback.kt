// Taken out of src/main/java/app/background/MultiCallback.kt. Not built.

// first commit, lines 34-45: can't compile (README, 'Left out')
            3 -> {
                val registry = target as PushProviderRegistry
                val void = obj as Void?
                val activeTypes = registry.activeTypes
                // Every type is added first, then each provider's type is removed. As a result, no
                // provider's type is left in activeTypes.
                activeTypes.addAll(registry.allTypes)
                for (provider in registry.providers) {
                    activeTypes.remove(provider.getPushType())
                }
            }


// first commit, lines 131-173: can't compile (README, 'Left out')
    }

    /**
     * Returns true only for a successful task. On success the cached task is replaced under the
     * configCache lock and storage is cleared. A null result, or an experiment parse or update
     * error, is only logged and still returns true.
     */
    public override fun then(task: Task<Any?>): Any? {
        val remoteConfig = target as RemoteConfigClient
        var z = false
        if (task.isSuccessful()) {
            val configCache = remoteConfig.configCache
            synchronized(configCache) {
                configCache.cachedTask = Tasks.forResult(null)
            }
            configCache.storage.clear()
            if (task.result != null) {
                val jSONArray = (task.result as Resource).abtExperiments
                val experimentsUpdater = remoteConfig.experimentsUpdater
                if (experimentsUpdater != null) {
                    try {
                        experimentsUpdater.replaceExperiments(RemoteConfigClient.toExperimentList(jSONArray))
                    } catch (e: JSONException) {
                        Log.e(
                            "FirebaseRemoteConfig",
                            "Could not parse ABT experiments from the JSON response.",
                            e
                        )
                    } catch (e: AbtException) {
                        Log.w("FirebaseRemoteConfig", "Could not update ABT experiments.", e)
                    }
                }
            } else {
                Log.e(
                    "FirebaseRemoteConfig",
                    "Activated configs written to disk are null."
                )
            }
            z = true
        }
        return z
    }
}
