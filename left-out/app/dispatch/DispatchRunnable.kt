// Taken out of src/main/java/app/dispatch/DispatchRunnable.kt. Not built.

// first commit, lines 44-252: can't compile (README, 'Left out')
    private fun four() {
        val invalidationClient = second as MultiInstanceInvalidationClient
        val db = invalidationClient.invalidationTracker
        val observer = invalidationClient.serviceObserver
        // Remove the observer from the tracker and re-sync the triggers when its tables are no longer observed.
        val wrapper: androidx.room.InvalidationTracker.d_2? = synchronized(db.j) {
            db.j.l(observer)
        }
        // Null when the observer was never added, for example after a failed registration, so
        // there is nothing to re-sync.
        if (wrapper != null) {
            if (db.i.c(*wrapper.b)) {
                val database = db.a
                val sqliteDatabase = database.a
                // Triggers are re-synced only while the database is open.
                if (sqliteDatabase != null && sqliteDatabase.isOpen) {
                    db.d(database.h().b0())
                }
            }
        }
    }

    private fun five() {
        val worker = second as ConstraintTrackingWorker
        if (worker.m.a is r3.a_2.b_2) {
            return
        }
        val className: String? =
            worker.b_4.b.c("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME")
        val logger = g3.m_2.e()
        // A missing class name, a failed delegate creation and a missing work spec all end with
        // the a_3 result. None of them uses b_2, which is the result set where the log says a
        // retry is requested.
        if (className.isNullOrEmpty()) {
            logger.c(t3.a_2.a, "No worker to delegate to.")
            worker.m.i(androidx.work.d_2.a_2.a_3())
            return
        }
        worker.n = worker.b_4.f.a(worker.a_5, className, worker.e)
        if (worker.n == null) {
            logger.a(t3.a_2.a, "No worker to delegate to.")
            worker.m.i(androidx.work.d_2.a_2.a_3())
            return
        }
        val workManagerImpl = h3.l0_2.h(worker.a_5)
        val workSpec = workManagerImpl.c.v().u(worker.b_4.a.toString())
        if (workSpec == null) {
            worker.m.i(androidx.work.d_2.a_2.a_3())
            return
        }
        val constraintsTracker = l3.e_2(workManagerImpl.j)
        val dispatcher = workManagerImpl.d.a()
        val job = l3.h_2.a(constraintsTracker, workSpec, dispatcher, worker)
        // Attached before the constraint check, so it is in place whichever path follows.
        worker.m.d(TaskRunnable(job, 5), q3.x_2())
        // Constraints are checked once, up front. If they are not met, the delegate never starts.
        if (constraintsTracker.a(workSpec)) {
            logger.a(t3.a_2.a, "Constraints met for delegate $className")
            try {
                val innerFuture = worker.n!!.f()
                innerFuture.d(ActionJob(5, worker, innerFuture), worker.b_4.d)
            } catch (e: Throwable) {
                val tag = t3.a_2.a
                logger.b(tag, "Delegated worker $className threw exception in startWork.", e)
                // i is read under the lock of f. When it is set, a startWork exception becomes a
                // retry instead of a failure.
                synchronized(worker.f) {
                    if (worker.i) {
                        logger.a(tag, "Constraints were unmet, Retrying.")
                        worker.m.i(androidx.work.d_2.a_2.b_2())
                    } else {
                        worker.m.i(androidx.work.d_2.a_2.a_3())
                    }
                }
            }
        } else {
            logger.a(t3.a_2.a, "Constraints not met for delegate $className. Requesting retry.")
            worker.m.i(androidx.work.d_2.a_2.b_2())
        }
    }

    private fun one() {
        // Below API 33 only the checked flag is set.
        if (Build.VERSION.SDK_INT >= 33) {
            val service = ComponentName(second as Context, "androidx.appcompat.app.AppLocalesMetadataHolderService")
            // Runs only while the service component is disabled. Enabling it at the end makes
            // later runs skip this block.
            if (second.getPackageManager().getComponentEnabledSetting(service) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                // AppLocalesMetadataHolderService is not enabled. When no app locales are set,
                // the persisted locales are passed to the platform.

                val appLocales: u1.j_2
                if (u1.a_2.a()) {
                    // The locale manager comes from the first delegate that has a context.
                    var localeManager: Any? = null
                    // Cleared references and delegates without a context are skipped.
                    for (delegateReference in p.h_2.i) {
                        val delegate = delegateReference.get() ?: continue
                        val delegateContext = delegate.f() ?: continue
                        localeManager = delegateContext.getSystemService(Context.LOCALE_SERVICE)
                        break
                    }
                    appLocales = if (localeManager != null) {
                        u1.j_2(u1.m_2(p.h_2.b_2.a(localeManager)))
                    } else {
                        u1.j_2.b_4
                    }
                } else {
                    appLocales = p.h_2.c ?: u1.j_2.b_4
                }

                // Persisted locales are pushed only when the platform reports none, so locales
                // already set there are kept.
                if (appLocales.a.isEmpty()) {
                    // Fetch the persisted locales.
                    val persistedLocales = p.v_2.b(second)

                    val systemService = second.getSystemService(Context.LOCALE_SERVICE)
                    if (systemService != null) {
                        p.h_2.b_2.b(
                            systemService,
                            p.h_2.a_2.a(persistedLocales)
                        )
                    }
                }

                // Enable the service
                second.getPackageManager()
                    .setComponentEnabledSetting(
                        service,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP
                    )
            }
        }

        // Mark the locale sync as checked
        p.h_2.f = true
    }

    private fun three() {
        val fontRequestEmojiCompatConfigHelper =
            second as FontRequestEmojiCompatConfig.b_2

        synchronized(fontRequestEmojiCompatConfigHelper.d) {
            if (fontRequestEmojiCompatConfigHelper.h == null) {
                // Already canceled.
                return
            }
        }

        try {
            val fontInfo = fontRequestEmojiCompatConfigHelper.d()
            val resultCode: Int = fontInfo.e
            if (resultCode == 2) {
                synchronized(fontRequestEmojiCompatConfigHelper.d) {}
            }

            // Any nonzero code is turned into an exception so it reaches the catch below and is
            // reported to the loader.
            if (resultCode != 0) {
                // We have nothing to give.
                throw RuntimeException(
                    "fetchFonts result is not OK. " +
                            "($resultCode)"
                )
            }
            // Each a call is matched by a b in a finally block, so both nested sections close even
            // when creation throws.
            val metadataRepoLoader =
                try {
                    u1.n_2.a_2.a("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                    val fontFamily = p1.e_2.a.b(
                        fontRequestEmojiCompatConfigHelper.a,
                        arrayOf(fontInfo),
                        0
                    )
                    val buffer =
                        p1.n_2.e(fontRequestEmojiCompatConfigHelper.a, fontInfo.a)
                    if ((buffer == null) || (fontFamily == null)) {
                        throw RuntimeException("Unable to open file.")
                    }
                    try {
                        u1.n_2.a_2.a("EmojiCompat.MetadataRepo.create")
                        androidx.emoji2.text.m_2(fontFamily, androidx.emoji2.text.l_2.a(buffer))
                    } finally {
                        u1.n_2.a_2.b()
                    }
                } finally {
                    u1.n_2.a_2.b()
                }
            // Read again under the lock. If the load was canceled meanwhile, h is null and the
            // result is dropped.
            synchronized(fontRequestEmojiCompatConfigHelper.d) {
                val currentLoader = fontRequestEmojiCompatConfigHelper.h
                currentLoader?.b(metadataRepoLoader)
            }
            // b() runs after both the success and the failure path.
            fontRequestEmojiCompatConfigHelper.b()
        } catch (t: Throwable) {
            synchronized(fontRequestEmojiCompatConfigHelper.d) {
                val currentLoader =
                    fontRequestEmojiCompatConfigHelper.h
                currentLoader?.a(t)
            }
            fontRequestEmojiCompatConfigHelper.b()
        }
    }


// first commit, lines 269-279: can't compile (README, 'Left out')
            1 -> one()

            2 -> ((second as androidx.camera.view.c_2.a_2) as w0.g_2).a()

            3 -> three()

            4 -> four()
            5 -> five()
            6 -> HVFaceActivity.S(second as HVFaceActivity)
            7 -> AFi1hSDK.a(second as AFi1hSDK)
            8 -> c9.l_2.g(second as c9.l_2)
