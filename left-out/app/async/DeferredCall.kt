// Taken out of src/main/java/app/async/DeferredCall.kt. Not built.

// first commit, lines 42-133: can't compile (README, 'Left out')
    // Sets up the trace sender's transport and app info, then flushes events queued before setup.
    private fun initPerformance() {
        // Kind 8 requires a TraceSender target, otherwise this cast throws ClassCastException.
        val sender = target as TraceSender
        val firebaseApp = sender.firebaseApp
        // Throws if the app was deleted, before its context is read.
        firebaseApp.checkNotDeleted()
        val appContext = firebaseApp.applicationContext
        sender.context = appContext
        sender.packageName = appContext.packageName
        sender.configResolver = ConfigResolver.getInstance()
        // Allows 100 events per one minute.
        sender.rateLimiter = RateLimiter(sender.context, Rate(100L, 1L, TimeUnit.MINUTES))
        sender.appStateMonitor = AppStateMonitor.getInstance()
        val provider = sender.transportFactoryProvider
        val configResolver = sender.configResolver
        // Creates the shared registry lazily under a class lock, so concurrent callers get the
        // same instance.
        val flag = synchronized(LogSourceRegistry::class.java) {
            if (LogSourceRegistry.instance == null) {
                LogSourceRegistry.instance = LogSourceRegistry()
            }
            LogSourceRegistry.instance
        }
        val logSource: String
        // Log source order: the debug flag forces "FIREPERF". Otherwise the remote id (default -1)
        // is mapped to a name. Failing that, the name cached on the device is used, and then
        // "FIREPERF".
        if (DebugFlags.useDefaultLogSource) {
            logSource = "FIREPERF"
        } else {
            val sourceId: Long =
                configResolver.remoteConfigManager.getRemoteConfigValueOrDefault("fpr_log_source", -1L)
            val sourceNames = LogSourceRegistry.sourceNames
            if (sourceNames.containsKey(sourceId)) {
                val name = sourceNames[sourceId]
                if (name != null) {
                    // Caches the resolved name so later lookups without a mapped id can reuse it.
                    configResolver.deviceCache.setValue("com.google.firebase.perf.LogSourceName", name)
                    logSource = name
                } else {
                    val cached = configResolver.getDeviceCacheString(flag)
                    logSource = if (cached.isAvailable()) cached.get() else "FIREPERF"
                }
            } else {
                val cached = configResolver.getDeviceCacheString(flag)
                logSource = if (cached.isAvailable()) cached.get() else "FIREPERF"
            }
        }
        sender.transport = EventTransport(provider, logSource)
        // A weak reference, so the monitor does not keep the sender reachable.
        sender.appStateMonitor.register(WeakReference(TraceSender.instance))
        val appInfo = AppInfo.newBuilder()
        sender.appInfoBuilder = appInfo
        val app = sender.firebaseApp
        app.checkNotDeleted()
        val appId = app.options.applicationId
        appInfo.p()
        AppInfo.setGoogleAppId(appInfo.b, appId)
        val androidInfo = AndroidAppInfo.newBuilder()
        val packageName = sender.packageName
        androidInfo.p()
        AndroidAppInfo.setPackageName(androidInfo.b as AndroidAppInfo, packageName)
        androidInfo.p()
        AndroidAppInfo.setSdkVersion(androidInfo.b as AndroidAppInfo)
        val context = sender.context
        // A missing package or a null versionName both give an empty string.
        val versionName: String = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
        androidInfo.p()
        AndroidAppInfo.setVersionName(androidInfo.b as AndroidAppInfo, versionName)
        appInfo.p()
        AppInfo.setAndroidAppInfo(appInfo.b, androidInfo.n() as AndroidAppInfo)
        // Set only after app info is complete. The loop below then flushes events queued before
        // setup.
        sender.isInitialized.set(true)
        // Ends only when the queue is empty. A null poll is skipped and the loop checks again.
        while (true) {
            val pending = sender.pendingEvents
            if (pending.isEmpty()) {
                return
            }
            val event = pending.poll()
            if (event != null) {
                sender.executor.execute(MultiTaskRunnable(6, sender, event))
            }
        }
    }


// first commit, lines 140-165: can't compile (README, 'Left out')
            0 -> {
                val support: RequestSupport = target as RequestSupport
                support.refresh()
            }
            1 -> {
                target as SearchHelper
                throw NullPointerException()
            }
            7 -> {
                val queue: y_2 = target as y_2
                // Holds the lock on d while joining, so the elements cannot change mid-write. Each
                // element is followed by c, so "x","y" with c = ";" gives "x;y;".
                synchronized(queue.d) {
                    val editor = queue.a.edit()
                    val key = queue.b
                    val builder = StringBuilder()
                    for (item in queue.d) {
                        builder.append(item)
                        builder.append(queue.c)
                    }
                    editor.putString(key, builder.toString()).commit()
                }
            }
            8 -> {
                initPerformance()
            }

// first commit, lines 191-198: can't compile (README, 'Left out')
            }
            11 -> {
                val callback: RetryCallAdapterFactory.RetryCallback =
                    target as RetryCallAdapterFactory.RetryCallback
                callback.attemptCount.get()
                SessionPrefs.getUser()
                // Retries on a clone of the call, passing the same callback again.
                callback.call.clone().W(callback)

// first commit, lines 211-236: can't compile (README, 'Left out')
            3 -> {
                HVQRScannerActivityInternal.T(target as HVQRScannerActivityInternal)
            }
            4 -> {
                HVSensorBiometrics.a(target as HVSensorBiometrics)
            }
            5 -> {
                AFLogger.c(target as Array<AFg1mSDK>)
            }
            6 -> {
                AFd1fSDK.c(target as AFd1fSDK)
            }
            2 -> {
                HVDocsActivity.S(target as HVDocsActivity)
            }
            else -> {
                val entry: RetryLogger.RetryEntry = target as RetryLogger.RetryEntry
                // For example, attemptCount 2 and maxRetries 3 give "2/3  Retrying...", which is
                // logged only in debug builds.
                val message =
                    entry.attemptCount.get().toString() + "/" + entry.maxRetries + "  Retrying..."
                if (BuildConfig.debug) {
                    Log.e("RetryCallAdapterFactory", message)
                }
                entry.call.clone().W(entry)
            }
