// Taken out of src/main/java/app/callbacks/BindingRunnable.kt. Not built.

// first commit, lines 38-138: can't compile (README, 'Left out')
            0 -> {
                val obj = first as CameraManagerWrapper.CallbackExecutorWrapper
                val str = second as String
                obj.callback.onCameraUnavailable(str)
            }
            1 -> {
                val obj = first as ImageProcessor
                val input = second as ImageProcessor.Input
                val request = input.getRequest()
                try {
                    // No output options means an in-memory image; otherwise the result is written
                    // to a file. Both outcomes and every failure are posted to the main-thread
                    // executor, never delivered on this thread.
                    if (input.getRequest().outputOptions == null) {
                        val image = obj.processInMemory(input)
                        CameraExecutors.mainThreadExecutor().execute(ArgPairRunnable(2, request, image))
                    } else {
                        val results = obj.processToFile(input)
                        CameraExecutors.mainThreadExecutor().execute(MultiTaskRunnable(2, request, results))
                    }
                } catch (e: ImageCaptureException) {
                    CameraExecutors.mainThreadExecutor().execute(ErrorRunnable(1, request, e))
                } catch (e: OutOfMemoryError) {
                    val imageCaptureException = ImageCaptureException(
                        "Processing failed due to low memory.",
                        e
                    )
                    CameraExecutors.mainThreadExecutor().execute(ErrorRunnable(1, request, imageCaptureException))
                } catch (e2: RuntimeException) {
                    val imageCaptureException2 = ImageCaptureException(
                        "Processing failed.",
                        e2
                    )
                    CameraExecutors.mainThreadExecutor().execute(ErrorRunnable(1, request, imageCaptureException2))
                }
            }
            2 -> {
                val obj = first as HVDocReviewActivity
                val spanned = second as Spanned
                HVDocReviewActivity.a0(obj, spanned)
            }
            3 -> {
                val obj = first as HyperCameraX
                val command = second as CameraCommand
                HyperCameraX.b(obj, command)
            }
            4 -> {
                val obj = first as Context
                val str2 = second as String
                // Skipped while CrashGuard marks SdkCore as crashing. Other exceptions are
                // swallowed; other throwables are reported.
                if (!CrashGuard.isCrashing(SdkCore)) {
                    try {
                        try {
                            val attributionIds = AttributionIds.fromContext(obj)
                            val sharedPreferences = obj.getSharedPreferences("com.facebook.sdk.attributionTracking", 0)
                            // One timestamp key per id, "ping" followed by str2. 0 means no ping
                            // was recorded.
                            val pingKey = "ping$str2"
                            val lastPing = sharedPreferences.getLong(pingKey, 0L)
                            val graphObject: JSONObject
                            try {
                                graphObject = GraphPayloads.buildObject(
                                    GraphPayloads.EventType.MOBILE_INSTALL_EVENT,
                                    attributionIds,
                                    EventsLogger.getDeviceId(obj),
                                    SdkCore.isLimitEventUsage(obj),
                                    obj
                                )
                            } catch (e1: JSONException) {
                                // This escapes to the inner catch below, which drops it.
                                throw FacebookException("An error occurred while publishing install.", e1)
                            }
                            val graphPath = String.format("%s/activities", str2)
                            val request = GraphRequest.newPostRequest(null, graphPath, graphObject, null)
                            // The time is stored only on the first ping and only when c of
                            // request.c() is null.
                            if (lastPing == 0L && request.c().c == null) {
                                val editor = sharedPreferences.edit()
                                editor.putLong(pingKey, System.currentTimeMillis())
                                editor.apply()
                            }
                        } catch (e1: Exception) {
                            // Ignore
                        }
                    } catch (th: Throwable) {
                        CrashGuard.handle(SdkCore, th)
                    }
                }
            }
            5 -> {
                val obj = first as FirebaseMessaging
                val task = second as TaskCompletionSource<Any>
                try {
                    // The task gets exactly one outcome: obj.a()'s value or the exception it
                    // threw.
                    task.setResult(obj.a())
                } catch (e: Exception) {
                    task.setException(e)
                }
            }
