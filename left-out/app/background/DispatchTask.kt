// Taken out of src/main/java/app/background/DispatchTask.kt. Not built.

// first commit, lines 30-115: can't compile (README, 'Left out')
            0 -> {
                val activity = first as ConsentActivity
                val captureCallbacks = activity.captureCallbacks;
                val executor = second as Executor
                val callback = third as androidx.camera.core.impl.l_2
                // The callback goes into the list and the executor map together. CallbackTask type
                // 0 removes it from both, which keeps the two in step.
                captureCallbacks.callbacks.add(callback);
                captureCallbacks.executors.put(callback, executor);

            }

            1 -> {
                val viewImpl = first as androidx.camera.view.d_2
                val outputConfig = second as OutputConfig
                val listener = third as androidx.camera.view.c_2.a_2
                val requestCallback = viewImpl.f
                requestCallback.a()
                val pending = requestCallback.g
                // When g is set, this request is not stored. It is cancelled, its completer is set
                // to null, and g is cleared so the next request goes through the else path.
                if (pending) {
                    requestCallback.g = false
                    outputConfig.cancel()
                    outputConfig.completer.set(null)
                } else {
                    requestCallback.b = outputConfig
                    requestCallback.d = listener
                    val size = outputConfig.size
                    requestCallback.a = size
                    requestCallback.f = false
                    // When b() returns false, the holder is resized to the requested size, and the
                    // request stays in b, d and a until a new surface arrives.
                    if (!requestCallback.b()) {
                        CameraLog.debug(
                            "SurfaceViewImpl",
                            "Wait for new Surface creation."
                        )
                        requestCallback.`this$0`.e.getHolder()
                            .setFixedSize(size.getWidth(), size.getHeight())
                    }
                }
            }

            2 -> {
                val sdk = first as AFb1vSDK
                val context = second as Context
                val intent = third as Intent
                AFb1vSDK.a(sdk, context, intent)
            }

            3 -> {
                val applicationId = first as String
                val context = second as Context
                val gateKeepersKey = third as String
                val gateKeepers = GateKeeperStore.fetchGateKeepers()
                // An empty fetch leaves the stored preferences and lastFetchTimestamp unchanged,
                // so earlier cached gatekeepers stay in effect.
                if (gateKeepers.length() != 0) {
                    GateKeeperStore.parseGateKeepers(applicationId, gateKeepers)
                    context.getSharedPreferences(
                        "com.facebook.internal.preferences.APP_GATEKEEPERS",
                        0
                    ).edit().putString(gateKeepersKey, gateKeepers.toString()).apply()
                    GateKeeperStore.lastFetchTimestamp = System.currentTimeMillis()
                }
                // Callbacks are notified and isLoading is cleared on both paths, including an
                // empty fetch.
                GateKeeperStore.notifyCallbacks()
                GateKeeperStore.isLoading.set(false)
            }

            4 -> {
                val handler = first as CustomTabLoginMethodHandler
                val request = second as LoginClient.Request
                val values = third as Bundle
                // On success n() gets the values and no exception. If i() throws, n() gets a null
                // bundle and the exception instead.
                try {
                    handler.i(values, request)
                    handler.n(request, values, null as FacebookException?)
                } catch (facebookException: FacebookException) {
                    handler.n(request, null as Bundle?, facebookException)
                }
            }

