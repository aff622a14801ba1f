// Taken out of src/main/java/ai/syvevia/faceclient/utils/ClickDispatcher.kt. Not built.

// first commit, lines 28-42: can't compile (README, 'Left out')
    /**
     * Active listeners are dispatched but kept, while pending ones are dispatched once and then
     * dropped. Each collection is locked only while it is being walked.
     */
    private fun clearListeners() {
        val registry = target as ListenerRegistry
        synchronized(registry.listeners) {
            registry.listeners.forEach { ListenerUtils.dispatch(it) }
        }
        synchronized(registry.pendingListeners) {
            registry.pendingListeners.forEach { ListenerUtils.dispatch(it) }
            registry.pendingListeners.clear()
        }
    }


// first commit, lines 46-113: can't compile (README, 'Left out')
                DTSensorBiometrics.registerSensorListeners(target as DTSensorBiometrics)
            }
            1 -> {
                val task = target as SessionController.SessionTask.SessionTaskState
                // A cancelled task does nothing. Otherwise shouldForceOpen decides between
                // forceOpen and a normal open.
                if (!task.cancelled) {
                    ViewLogger.checkState(
                        null,
                        task.sessionTask.controller.state == SessionController.SessionStatus.REOPENING,
                    )
                    if (task.sessionTask.shouldForceOpen()) {
                        task.sessionTask.controller.forceOpen(true)
                    } else {
                        task.sessionTask.controller.open(true)
                    }
                }
            }
            2 -> {
                (target as RequestSupport.ActionTarget).perform()
            }
            3 -> {
                LibraryInfoAdapter.ensureNull(target)
                // the owning instance is always null on this path
                throw NullPointerException()
            }
            4 -> {
                val worker = target as CoroutineWorker
                // The job is cancelled only once the future already holds a ResultSuccess. Any
                // other future state leaves it running.
                if (worker.future.value is ResultSuccess) {
                    worker.job.cancel(null)
                }
            }
            5 -> {
                val holder = target as LottieTaskHolder
                val result = holder.result
                // With no result yet, nothing is notified.
                if (result != null) {
                    val value = result.value
                    if (value != null) {
                        holder.notifySuccess(value)
                    } else {
                        val exception = result.exception
                        synchronized(holder) {
                            // Listeners run over a copy, so one that changes failureListeners
                            // during its callback cannot disturb the loop.
                            val copy = ArrayList<LottieFailureListener>(holder.failureListeners)
                            if (copy.isEmpty()) {
                                LottieLog.warning("Lottie encountered an error but no failure listener was added:", exception)
                            } else {
                                copy.forEach { it.onResult(exception) }
                            }
                        }
                    }
                }
            }
            6 -> {
                AFLogger.log(target as Function1<String, Boolean>)
            }
            7 -> {
                clearListeners()
            }
            8 -> {
                val perf = target as PerfApp
                val enabled = perf.isEnabled
                perf.controls.primary.setEnabled(enabled)
                perf.controls.secondary.setEnabled(enabled)
