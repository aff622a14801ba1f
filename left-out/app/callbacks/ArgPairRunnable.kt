// Taken out of src/main/java/app/callbacks/ArgPairRunnable.kt. Not built.

// first commit, lines 23-53: can't compile (README, 'Left out')
            0 -> {
                val wrapper = first as SessionStateCompat.StateCallbackWrapper
                val session = second as CameraCaptureSession
                wrapper.callback.onConfigured(session)
            }
            1 -> {
                val wrapper = first as CameraManagerWrapper.CallbackExecutorWrapper
                val s = second as String
                wrapper.callback.onCameraAvailable(s)
            }
            2 -> {
                val request = first as CaptureRequest
                val image = second as d_2
                val callback = request.callback as CaptureCallback
                // Must run on the main thread. An aborted capture delivers nothing.
                Threads.checkMainThread()
                if (!callback.aborted) {
                    // Throws unless captureFuture is already done, i.e. onImageCaptured() ran
                    // first.
                    Checks.checkState("onImageCaptured() must be called before onFinalResult()", callback.captureFuture.isDone)
                    callback.markCompleted()
                    val pictureRequest = callback.pictureRequest
                    // The image is delivered on the picture request's own executor.
                    pictureRequest.executor().execute(DeliveryRunnable(2, pictureRequest, image))
                }
            }
            3 -> {
                val s = first as String
                val s2 = second as String
                ClickListenerRegistry.Registrar.process(s, s2, FloatArray(0))
            }
