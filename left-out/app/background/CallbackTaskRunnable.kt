// Taken out of src/main/java/app/background/CallbackTaskRunnable.kt. Not built.

// first commit, lines 29-112: can't compile (README, 'Left out')
            0 -> {
                val controller = target as SessionController
                val useCases = argument as List<*>
                val cameraControl = controller.cameraControl
                try {
                    controller.addUseCases(useCases)
                } finally {
                    // reset runs in finally, so it happens even when adding the use cases throws.
                    cameraControl.reset()
                }
            }

            1 -> {
                (target as CompleterCallback).attach(argument as FutureBridge.Resolver<Any?>)
            }

            2 -> {
                val consumer = target as ValueConsumer<Any?>
                val surface = argument as Surface
                consumer.accept(SurfaceResult(3, surface))
            }

            3 -> {
                val request = target as CaptureRequestSpec
                val exception = argument as ImageCaptureException
                val hasPrimary = request.primaryCallback() != null
                val hasSave = request.saveCallback() != null
                // Exactly one callback must be set; having both or neither throws
                // IllegalStateException. Whichever callback is the sole one receives the
                // exception.
                if (hasPrimary && !hasSave) {
                    Objects.requireNonNull(request.primaryCallback()).onError(exception)
                } else {
                    if (!hasSave || hasPrimary) {
                        throw IllegalStateException("One and only one callback is allowed.")
                    }
                    val callback = request.saveCallback()
                    Objects.requireNonNull(callback)
                    callback.onError(exception)
                }
            }

            4 -> {
                val processor = target as FrameProcessor
                val output = argument as OutputSurfaceHandle
                val surface = output.obtainSurface(processor.executor, OutputCloseListener(processor, output))
                val renderer = processor.renderer
                // The renderer is checked and made current before its surface map is changed.
                renderer.checkInitialized(true)
                renderer.makeCurrent()
                val surfaceMap = renderer.surfaceMap
                // A surface already in the map keeps its entry. A new one is registered with
                // PLACEHOLDER_SURFACE.
                if (!surfaceMap.containsKey(surface)) {
                    surfaceMap.put(surface, GlRenderer.PLACEHOLDER_SURFACE)
                }
                processor.outputSurfaces.put(output, surface)
            }

            5 -> {
                val wrapper = target as LocationUpdates.ListenerWrapper
                val provider = argument as String
                val registration = wrapper.registration
                if (registration != null) {
                    // With no registration, the provider change is not delivered.
                    registration.listener.onProviderDisabled(provider)
                }
            }

            6 -> {
                val tracker = target as QueryTracker
                val query = argument as String
                throw NullPointerException()
            }

            7 -> {
                HVDocsActivity.g0(target as HVDocsActivity, argument as String)
            }

            8 -> {
                val callback = target as FeatureManager.Callback
                callback.onSuccess()
            }

