// Taken out of src/main/java/app/background/MultiTaskRunnable2.kt. Not built.

// first commit, lines 42-184: can't compile (README, 'Left out')
            0 -> {
                val controller = target as SessionController
                val useCases = argument as List<*>
                val detachedIds = ArrayList<String>()
                var clearViewfinderState = false
                // Only use cases that pass the d() check are removed and reported. The rest are
                // skipped silently.
                for (info in useCases as Collection<SessionController.UseCaseInfo>) {
                    if (controller.useCaseAttachState.d(info.useCaseId())) {
                        val attachState = controller.useCaseAttachState
                        val id = info.useCaseId()
                        attachState.b.remove(id)
                        detachedIds.add(info.useCaseId())
                        // The viewfinder state is cleared only when a viewfinder use case was
                        // among those detached.
                        if (info.useCaseType() == ViewfinderUseCase::class.java) {
                            clearViewfinderState = true
                        }
                    }
                }
                // Nothing below runs when none of the listed use cases passed the attach check, so
                // detaching the same list twice does nothing the second time.
                if (!detachedIds.isEmpty()) {
                    controller.debugLog("Use cases [" + TextUtils.join(", ", detachedIds) + "] now DETACHED for camera", null)
                    if (clearViewfinderState) {
                        controller.cameraControl.viewfinderState.current = null
                    }
                    controller.notifyUseCasesChanged()
                    if (controller.useCaseAttachState.c().isEmpty()) {
                        controller.cameraControl.activeController.setActive(false)
                    } else {
                        controller.applyActiveUseCases()
                    }
                    // The camera is closed only when b() is empty. Otherwise the remaining use
                    // cases are reapplied, and a capture session is opened if the state is OPENED.
                    if (controller.useCaseAttachState.b().isEmpty()) {
                        controller.cameraControl.reset()
                        controller.updateCaptureSession()
                        controller.cameraControl.setEnabled(false)
                        controller.releaseState = controller.newReleaseState()
                        controller.debugLog("Closing camera.", null)
                        when (controller.state) {
                            // A pending open has no device yet, so the state goes straight back to
                            // INITIALIZED without a close.
                            SessionController.SessionStatus.PENDING_OPEN -> {
                                StateChecks.check(null, controller.openedDevice == null)
                                controller.setState(SessionController.SessionStatus.INITIALIZED)
                            }
                            SessionController.SessionStatus.OPENED,
                            SessionController.SessionStatus.CONFIGURED -> {
                                controller.setState(SessionController.SessionStatus.CLOSING)
                                controller.closeCamera()
                            }
                            // An open in progress is cancelled first. The close is finished here
                            // only if that cancel succeeded; otherwise only the state changes to
                            // CLOSING.
                            SessionController.SessionStatus.OPENING,
                            SessionController.SessionStatus.REOPENING -> {
                                val cancelled = controller.reopenScheduler.cancel()
                                controller.setState(SessionController.SessionStatus.CLOSING)
                                if (cancelled) {
                                    StateChecks.check(null, controller.isReleasable())
                                    controller.finishClose()
                                }
                            }
                            else -> controller.debugLog("close() ignored due to being in state: " + controller.state, null)
                        }
                    } else {
                        controller.updateAttachedUseCases()
                        controller.updateCaptureSession()
                        if (controller.state == SessionController.SessionStatus.OPENED) {
                            controller.openCaptureSession()
                        }
                    }
                }
            }
            1 -> {
                val deferrableSurface = target as DeferrableSurface
                val stackTrace = argument as String
                try {
                    // If this wait throws, the termination is logged with the caller's stack
                    // trace. It is then rethrown as IllegalArgumentException, with a message built
                    // from the surface's fields read under a's monitor.
                    deferrableSurface.e.get()
                    deferrableSurface.f(DeferrableSurface.n.decrementAndGet(), DeferrableSurface.m.get(), "Surface terminated")
                } catch (e: Exception) {
                    CameraLog.logError(
                        "DeferrableSurface",
                        "Unexpected surface termination for " + deferrableSurface + "\nStack Trace:\n" + stackTrace
                    )
                    synchronized(deferrableSurface.a) {
                        throw IllegalArgumentException(
                            String.format(
                                "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                                deferrableSurface,
                                deferrableSurface.c,
                                deferrableSurface.b
                            ),
                            e
                        )
                    }
                }
            }
            2 -> {
                val output = target as ProcessedOutput
                // The consumer is read from the reference when this runs, not when the task was
                // created.
                val consumerRef = argument as AtomicReference<*>
                (consumerRef.get() as ValueConsumer<Any?>).accept(OutputEvent(output))
            }
            3 -> {
                val wrapper = target as LocationUpdates.ListenerWrapper
                val locations = argument as List<Location>
                val registration = wrapper.registration
                // With no registration, the locations are dropped and no listener is called.
                if (registration != null) {
                    registration.listener.onLocationChanged(locations)
                }
            }
            4 -> {
                val forwarder = target as SuccessForwarder
                forwarder.listener.onSuccess(argument)
            }
            5 -> {
                val eventName = target as String
                val parameters = argument as Bundle
                // While CrashGuard marks EventForwarder as crashing, the event is dropped. Any
                // throwable from logging goes to CrashGuard instead of propagating.
                if (!CrashGuard.isCrashing(EventForwarder::class.java)) {
                    try {
                        val context = SdkCore.getAppContext()
                        EventLogger(context, null).log(parameters, eventName)
                    } catch (e: Throwable) {
                        CrashGuard.handle(EventForwarder::class.java, e)
                    }
                }
            }
            6 -> {
                val startTrace = target as AppStartTrace
                val builder = argument as TraceRecord.Builder
                val record = builder.n() as TraceRecord
                startTrace.b.c(record, AppStateKind.FOREGROUND_BACKGROUND)
            }
