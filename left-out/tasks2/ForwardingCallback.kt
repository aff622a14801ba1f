// Taken out of src/main/java/tasks2/ForwardingCallback.kt. Not built.

// first commit, lines 21-44: can't compile (README, 'Left out')
    override fun attach(innerCompleter: FutureSupport.FutureHolder<Any>): String {
        (delegate as androidx.camera.view.e_2).k.set(innerCompleter)
        return "textureViewImpl_waitForNextFrame"
    }

    override fun run() {
        val worker = delegate as CheckWorker
        // A failure while building or sending the event is swallowed, so fetchLastSyncInfo still
        // runs.
        runCatching {
            val details = mutableMapOf<String, Any>()
            details["label"] = "sync_process"
            details["syncId"] = worker.syncId
            details["source"] = worker.syncSource
            details["sourceId"] = worker.syncSourceId
            details["triggerType"] = worker.syncTriggerType
            details["attemptCount"] = worker.runAttemptCount

            // If no sync listener is set, no event is sent.
            SyncUtils.syncListener?.onSyncEvent("sync_fw", details)
        }
        worker.fetchLastSyncInfo()
    }

