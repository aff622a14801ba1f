// Taken out of src/main/java/app/background/ActionTask.kt. Not built.

// first commit, lines 32-61: can't compile (README, 'Left out')
            0 -> {
                val activity = first as ConsentActivity
                val holder = second as FutureSupport.FutureHolder
                // nextVersion() is called when the task runs, not when it is queued.
                FutureUtils.propagate(
                    true,
                    FutureSupport.toFuture(ResultCallback(activity, activity.nextVersion())),
                    holder,
                    ExecutorProvider.direct()
                )
            }

            1 -> {
                val listener = first as OutputConfig.ResultListener
                val result = second as OutputConfig.Result
                listener.onResult(result)
            }

            2 -> {
                val queue = first as CaptureQueue
                val listener = second as CaptureListener
                queue.listeners.remove(listener)
            }

            3 -> {
                val controller = first as WorkController
                val token = second as RunToken
                controller.launcher.stop(token, 3)
            }


// first commit, lines 79-86: can't compile (README, 'Left out')
                }
            }

            5 -> {
                val cache = first as PerfPrefsCache
                val context = second as Context?
                if (cache.sharedPreferences == null && context != null) {
                    cache.sharedPreferences = context.getSharedPreferences("FirebasePerfSharedPrefs", 0)
