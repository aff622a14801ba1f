// Taken out of src/main/java/app/background/MultiCallback.kt: these lines can't compile (README, 'Left out'). Not built.

// first commit, lines 34-45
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


// first commit, lines 59-127
            else -> {
                val worker = target as FetchSystemInfoWorker
                val syncRequestEntity = worker.database.syncRequestDao().getSyncReqEntity(worker.syncId)
                worker.syncRequest = syncRequestEntity
                // A missing sync entity gives an empty state. That is not "FAILED", so the work
                // goes ahead.
                val syncState = syncRequestEntity?.syncState ?: ""
                Logger.logDebug(worker.tag, "State $syncState")
                val state = "FAILED"
                val failed = syncState == state
                val workerParams = worker.workerParams
                val database = worker.database
                // Device info from a failed run is deleted before a retry. Once the attempt limit
                // is reached, the failure is reported, cleanup runs and the result is set to
                // a_3(), with no further work.
                if (failed) {
                    database.deviceInfoDao().deleteDataOf(worker.syncId)
                    if (WorkerExt.isMaxAttemptCountReached(
                            worker,
                            PrefsStore.getMaxAttemptCount()
                        )
                    ) {
                        SyncReporter.notifySyncFailureDefault(
                            worker.applicationContext,
                            Exception("retry_limit_reached"), syncState,
                            worker.syncId, worker.userId, workerParams.c,
                            worker.tag
                        )
                        AddOns.syncCleanUp(worker.workData)
                        SyncReporter.syncProcessed(worker.applicationContext)
                        worker.result.set(androidx.work.d_2.a_2.a_3())
                        return
                    }
                }
                database.syncRequestDao().setSyncState(worker.syncId, "PROGRESS")
                try {
                    worker.saveDeviceInfo()
                    worker.requestAddOnData()
                } catch (e: Exception) {
                    // Any exception from either step is reported and stored with state "FAILED".
                    // handleNull covers a null localizedMessage.
                    SyncReporter.notifySyncFailureDefault(
                        worker.applicationContext,
                        e, state, worker.syncId, worker.userId, workerParams.c,
                        worker.tag
                    )
                    database.syncRequestDao().setSyncStateWithError(
                        worker.syncId, state, StringUtils.handleNull(
                            e.localizedMessage
                        )
                    )
                    Logger.logError(
                        worker.tag,
                        "Failed: " + e.localizedMessage
                    )
                    val workResult: androidx.work.d_2.a_2
                    // The result depends on the log level. The basic level and the case where no
                    // level matches both set b_2().
                    if (Logger.isLevelFull()) {
                        val data = worker.workData
                        workResult = androidx.work.d_2.a_2.c_2(data)
                    } else if (Logger.isLevelBody()) {
                        workResult = androidx.work.d_2.a_2.a_3()
                    } else if (Logger.isLevelBasic()) {
                        workResult = androidx.work.d_2.a_2.b_2()
                    } else {
                        workResult = androidx.work.d_2.a_2.b_2()
                    }
                    worker.result.set(workResult)

// first commit, lines 131-173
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
