// Taken out of src/main/java/app/background/SimpleTask.kt. Not built.

// first commit, lines 18-39: can't compile (README, 'Left out')
            0 -> {
                (target as ConsentActivity).nextVersion()
            }

            2 -> {
                (target as CaptureQueue).process()
            }

            3 -> {
                target as SqlExecutor
                throw NullPointerException()
            }

            4 -> {
                androidx.work.impl.background.systemalarm.c_2.d(target as androidx.work.impl.background.systemalarm.c_2)
            }

            5 -> {
                val callback = target as SettingsLoader.Callback
                callback.onError()
            }

