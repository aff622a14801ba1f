// Taken out of src/main/java/app/background/SyncCallbackAdapter.kt. Not built.

// first commit, lines 35-58: can't compile (README, 'Left out')
            else -> {
                target as CheckWorker
                // Gives up once the retry limit is reached, otherwise asks for a fresh id token
                if (WorkerExt.isMaxAttemptCountReached(target, SyncConfig.maxAttemptCount())) {
                    val throwable = Exception("retry_limit_reached")
                    SyncReporter.notifySyncFailureDefault(
                        target.applicationContext,
                        throwable,
                        target.syncRequest?.syncState ?: "FAILED",
                        target.syncId,
                        target.userId,
                        target.b_4.c,
                        target.tag
                    )
                    SyncReporter.syncProcessed(target.applicationContext)
                    // The result is set right after reporting, so this path never asks for a
                    // token.
                    target.result.set(androidx.work.d_2.a_2.a_3())
                } else {
                    val listener: SyncListener? = SyncUtils.getSyncListener(target.applicationContext)
                    // With no listener registered, nothing further happens and the result stays
                    // unset.
                    if (listener != null) {
                        listener.getIdToken(target)

// first commit, lines 62-93: can't compile (README, 'Left out')
        }
    }

    override fun execute(): Any? {
        val payloads = target as SyncRepository
        payloads.metricsStore.resetMetrics()
        return null
    }

    override fun attachCompleter(completer: FutureSupport.FutureHolder): String {
        when (kind) {
            0 -> {
                val result = target as ConsentActivity
                // The completer goes to ActionTask on the target's executor; the returned string
                // is only a label.
                val task = ActionTask(0, result, completer)
                result.executor.execute(task)
                return "updateSessionConfigAsync"
            }
            else -> {
                val result = target as SessionProcessorSurface
                synchronized(result.lock) {
                    // Expects at most one release completer per surface. The check and the
                    // assignment share one lock, so two callers cannot both see null.
                    ViewLogger.checkState("Release completer expected to be null", result.releaseCompleter == null)
                    result.releaseCompleter = completer
                    return "Release[session=$result]"
                }
            }
        }
    }
}
