// Taken out of src/main/java/app/background/TaskRunnable.kt. Not built.

// first commit, lines 41-201: can't compile (README, 'Left out')
            0 -> {
                target as androidx.camera.core.impl.l_2
                target.c(argument as androidx.camera.core.impl.n_2)
            }
            2 -> {
                target as PreviewView.a
                target.`this$0`.v.a(argument as OutputConfig)
            }
            3 -> {
                target as androidx.camera.view.e_2
                val surface = argument as OutputConfig
                val surfaceRequest = target.h
                // Compared by identity: only the release of the current request clears h and g.
                // The listener is called at most once and then dropped.
                if (surfaceRequest != null && surfaceRequest === surface) {
                    target.h = null
                    target.g = null
                }
                val listener = target.l
                if (listener != null) {
                    (listener as SurfaceReleaseListener).a()
                    target.l = null
                }
            }
            4 -> {
                target as Context
                val logger = argument as EventLogger
                val applicationContext = target
                val bundle = Bundle()
                val baseNames = arrayOf(
                    "com.facebook.core.Core",
                    "com.facebook.login.Login",
                    "com.facebook.share.Share",
                    "com.facebook.places.Places",
                    "com.facebook.messenger.Messenger",
                    "com.facebook.applinks.AppLinks",
                    "com.facebook.marketing.Marketing",
                    "com.facebook.gamingservices.GamingServices",
                    "com.facebook.all.All",
                    "com.android.billingclient.api.BillingClient",
                    "com.android.vending.billing.IInAppBillingService"
                )
                val keys = arrayOf(
                    "core_lib_included",
                    "login_lib_included",
                    "share_lib_included",
                    "places_lib_included",
                    "messenger_lib_included",
                    "applinks_lib_included",
                    "marketing_lib_included",
                    "gamingservices_lib_included",
                    "all_lib_included",
                    "billing_client_lib_included",
                    "billing_service_lib_included"
                )
                // Records which SDK kits are on the classpath as a bitmask and logs it when it changes
                var size = 0
                var kitsBitmask = 0
                while (true) {
                    val kitsBitmaskNext = kitsBitmask + 1
                    val baseName = baseNames[kitsBitmask]
                    val key = keys[kitsBitmask]
                    try {
                        Class.forName(baseName)
                        bundle.putInt(key, 1)
                        size += 1 shl kitsBitmask
                    } catch (_: ClassNotFoundException) {
                    }
                    // Stops after index 10, so both arrays must hold at least 11 entries, in
                    // matching order.
                    if (kitsBitmaskNext > 10) {
                        val sharedPreferences = applicationContext.getSharedPreferences(
                            "com.facebook.sdk.appEventPreferences",
                            Context.MODE_PRIVATE
                        )
                        // Logs only when the mask differs from the stored one. The stored default
                        // is 0, so a first run that finds no kits logs nothing.
                        if (sharedPreferences.getInt("kitsBitmask", 0) != size) {
                            sharedPreferences.edit().putInt("kitsBitmask", size).apply()
                            logger.logEvent("fb_sdk_initialize", bundle)
                        }
                        return
                    }
                    kitsBitmask = kitsBitmaskNext
                }
            }
            5 -> {
                target as String
                val uploader = argument as TreeUploader
                if (CrashReporter.isCrashing(TreeUploader::class.java)) {
                    return
                }
                // Sends the tree only when its hash differs from the last one sent
                try {
                    val md5Hash = HashUtility.hash("MD5", target.toByteArray(Charsets.UTF_8))
                    val currentAccessToken = AccessToken.b_2.b()
                    // A null hash always sends. Otherwise the tree is sent only when its hash
                    // differs from lastTreeHash.
                    if (md5Hash == null || md5Hash != uploader.lastTreeHash) {
                        uploader.sendTree(TreeUploader.RequestBuilder.build(target, currentAccessToken, SdkConfig.getApplicationId()), md5Hash)
                    }
                } catch (e2: Throwable) {
                    // Any Throwable, Errors included, goes to CrashReporter, so nothing propagates
                    // from this branch.
                    CrashReporter.handleThrowable(TreeUploader::class.java, e2)
                }
                return
            }
            6 -> {
                target as ProviderSet
                val provider = argument as ValueProvider<*>
                // Under the set's lock: while values is null the provider is queued without being
                // called. Otherwise provider.get() runs at once, still inside the lock.
                synchronized(target) {
                    if (target.values == null) {
                        target.pendingProviders.add(provider)
                    } else {
                        target.values.add(provider.get())
                    }
                }
            }
            7 -> {
                target as Runnable
                val deferredCallback = argument as DeferredResult.DeferredCallback
                try {
                    // complete(null) is reached only when run() returns normally. An Exception
                    // goes to fail(); an Error propagates.
                    target.run()
                    (deferredCallback as DeferredResult.ResultCallback).`this$0`.complete(null)
                } catch (e3: Exception) {
                    (deferredCallback as DeferredResult.ResultCallback).`this$0`.fail(e3)
                }
                return
            }
            8 -> {
                target as ReportQueue
                val countDownLatch = argument as CountDownLatch
                // A SQLException is swallowed, so the latch is still counted down. Any other
                // exception skips countDown().
                try {
                    val transport = target.transport
                    val priority = SendPriority.HIGHEST
                    if (transport is DefaultTransport) {
                        val event = transport.transportContext.withPriority(priority)
                        UploadRuntime.getInstance().uploader.upload(event, 1)
                    } else {
                        val tag = LogTags.tagFor("ForcedSender")
                        // Level 5 is Log.WARN.
                        if (Log.isLoggable(tag, 5)) {
                            Log.w(
                                tag, String.format(
                                    "Expected instance of `TransportImpl`, got `%s`.",
                                    transport
                                )
                            )
                        }
                    }
                } catch (e6: SQLException) {
                }
                countDownLatch.countDown()
            }
