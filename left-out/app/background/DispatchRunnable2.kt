// Taken out of src/main/java/app/background/DispatchRunnable2.kt. Not built.

// first commit, lines 39-137: can't compile (README, 'Left out')
            0 -> {
                androidx.camera.core.impl.p0_2.a(
                    (runnable as CaptureSessionProcessor).deferredSurfaces
                )
            }

            1 -> {
                (runnable as CameraResource).release()
            }

            2 -> {
                (runnable as CancelableFuture).cancel(true)
            }
            3 -> {
                (runnable as ClosableImage).close()
            }

            4 -> {
                val controller = runnable as CaptureController
                CameraExecutors.backgroundExecutor().execute(IndexedRunnable(controller, 2))
            }
            5 -> {
                val operation = runnable as PendingOperation
                throw NullPointerException()
            }

            6 -> {
                androidx.work.impl.background.systemalarm.c_2.b(
                    runnable as androidx.work.impl.background.systemalarm.c_2
                )
            }
            7 -> {
                AFd1fSDK.a(runnable as AFd1fSDK)
            }

            // For kind 8, callback must be the application id string.
            8 -> {
                val applicationId = runnable as String
                val manager = IndexingManager.INSTANCE
                if (!CrashShield.isDisabled(IndexingManager::class.java)) {
                    try {
                        val queryParameters = Bundle()
                        val context: Context = SdkContext.getApplicationContext()
                        val cachedIdentifiers = AttributionIds.cached
                        val identifiers = AttributionIds.Lookup.get(context)
                        // extinfo is positional: model, attribution id, "0", feature flag "1"/"0",
                        // then locale. Empty strings keep the slots aligned when a value is
                        // missing.
                        val extInfoArray = JSONArray()
                        val deviceModel: String? = Build.MODEL
                        extInfoArray.put(deviceModel ?: "")
                        if (identifiers?.attributionId() != null) {
                            extInfoArray.put(identifiers.attributionId())
                        } else {
                            extInfoArray.put("")
                        }
                        extInfoArray.put("0")
                        extInfoArray.put(if (FeatureState.isActive()) "1" else "0")
                        val utils = Utils.INSTANCE
                        var locale: Locale? = null
                        // A failure reading the configuration locale is ignored, and the default
                        // locale is used instead.
                        try {
                            locale = SdkContext.getApplicationContext().resources.configuration.locale
                        } catch (e: Exception) {
                        }
                        if (locale == null) {
                            locale = Locale.getDefault()
                        }
                        // For example, a locale with language "en" and country "US" gives "en_US".
                        extInfoArray.put(locale!!.language + "_" + locale.country)
                        val extInfo = extInfoArray.toString()
                        queryParameters.putString("device_session_id", IndexingManager.currentSessionId())
                        queryParameters.putString("extinfo", extInfo)
                        val graphPath = GraphRequest.j
                        // Locale.US keeps the path independent of the device locale. For example,
                        // an id of "123" gives "123/app_indexing_session".
                        val path = String.format(Locale.US, "%s/app_indexing_session", applicationId)
                        val jSONObject: JSONObject? = GraphRequest.c_2.i(path, queryParameters, null).c().b
                        val indexingEnabled: AtomicBoolean = IndexingManager.indexingEnabled
                        // A null response or a missing field counts as disabled.
                        indexingEnabled.set(jSONObject != null && jSONObject.optBoolean("is_app_indexing_enabled", false))
                        // When disabled, the session id is dropped. When enabled, the tracker is
                        // scheduled if one exists.
                        if (!indexingEnabled.get()) {
                            IndexingManager.sessionId = null
                        } else {
                            val tracker = IndexingManager.tracker
                            tracker?.schedule()
                        }
                        IndexingManager.isCheckingSession = false
                    } catch (th: Throwable) {
                        // Any throwable in this block goes to CrashShield rather than out of
                        // run().
                        CrashShield.handle(IndexingManager::class.java, th)
                    }
                }
            }

