// Taken out of src/main/java/app/background/CallbackDispatcher.kt. Not built.

// first commit, lines 24-64: can't compile (README, 'Left out')
    Executable, OnSuccessListener<Any?>, OnFailureListener,
    OnCompleteListener<Any?>, FutureSupport.StateListener,
    AnalysisUseCase.Analyzer, FrameProcessor.ResultListener,
    HyperVideoLowStorageExceptionListener {

    /**
     * Opcode 5 is handled as a CheckWorker target. Any other opcode falls through to the
     * UploadWorker branch, so an unknown opcode fails with a ClassCastException unless the target
     * is an UploadWorker.
     */
    override fun run() {
        when (opcode) {
            5 -> {
                // CheckWorker: put a failed sync request back into the pending state
                val w = target as CheckWorker
                val syncRequest = w.database.syncRequestDao().getSyncReqEntity(w.syncId)
                // The fetched row is stored on the worker before the state check, so the worker
                // sees it even when no reset happens, including a null when the row is missing.
                w.syncRequest = syncRequest
                // Only a FAILED request is reset. A missing row or any other state is left
                // unchanged.
                if (syncRequest != null && syncRequest.syncState == "FAILED") {
                    w.database.syncRequestDao().setSyncState(w.syncId, "PENDING")
                }
            }
            else -> {
                // UploadWorker: mark the prepared upload as synced
                val w = target as UploadWorker
                val prepareInfo = w.prepareInfo
                // With no prepared info there is nothing to mark, so no update is written.
                if (prepareInfo != null) {
                    prepareInfo.status = "SYNC_COMPLETED"
                    w.database.prepareInfoDao().update(prepareInfo)
                }
            }
        }
    }

    override fun invoke() {
        TextureFragment.D(target as TextureFragment)
    }

// first commit, lines 102-117: can't compile (README, 'Left out')
    override fun onComplete(task: Task<Any?>) {
        (target as com.google.firebase.messaging.i0_2.a_2).b.trySetResult(null)
    }

    override fun analyze(frame: ImageFrame) {
        (target as AnalysisUseCase.Analyzer).analyze(frame)
    }

    override fun attachCompleter(completer: FutureSupport.FutureHolder): String {
        val s = target as RequestSupport.ActionTarget
        s.completer = completer
        // This hash belongs to the action target, not to the completer.
        return "SettableFuture hashCode: ${s.hashCode()}"
    }

    override fun onClosed() {
