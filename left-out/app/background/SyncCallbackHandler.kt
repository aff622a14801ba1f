// Taken out of src/main/java/app/background/SyncCallbackHandler.kt: these lines can't compile (README, 'Left out'). Not built.

// first commit, lines 209-226
            }
            else -> {
                val worker = target as UploadWorker
                val prepareInfo = worker.prepareInfo
                val database = worker.database
                // Status fields are saved before postSyncData runs. A null prepare info or sync
                // request is skipped, and the error message is cleared to empty.
                if (prepareInfo != null) {
                    prepareInfo.setStatus("DATA_UPLOADED")
                    database.prepareInfoDao().update(prepareInfo)
                }
                val syncRequest = worker.syncRequest
                if (syncRequest != null) {
                    syncRequest.setSyncState("UPLOADED")
                    syncRequest.setErrorMessage("")
                    database.syncRequestDao().update(syncRequest)
                }
                worker.postSyncData(worker.syncId)
