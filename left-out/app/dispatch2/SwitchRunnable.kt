// Taken out of src/main/java/app/dispatch2/SwitchRunnable.kt. Not built.

// first commit, lines 29-65: can't compile (README, 'Left out')
                val obj = target as FaceDetectionSession
                obj.faceDetector = FaceDet()
            }
            1 -> {
                val obj = target as ResultCallback
                obj.done = true
                obj.complete()
            }
            2 -> {
                val obj = target as Refreshable
                if (!obj.stopped) {
                    obj.refresh()
                }
            }
            3 -> {
                target as SearchHelper
                throw NullPointerException()
            }
            4 -> {
                AFLogger.b(target as Function1<*, *>)
            }
            5 -> {
                AFd1fSDK.c(target as AFd1fSDK)
            }
            6 -> {
                val obj = target as FirebaseMessaging
                val g = obj.g
                // The check and the read hold g's lock. An explicit g.c wins; only when it is null
                // is obj.a.j() used.
                val autoInitEnabled = synchronized(g) {
                    g.a()
                    val bool = g.c
                    if (bool != null) bool else obj.a.j()
                }
                if (autoInitEnabled) {
                    obj.g()
                }

// first commit, lines 90-103: can't compile (README, 'Left out')
                    Snackbar.h(hostActivity.findViewById(android.R.id.content), message).i()
                }
            }
            9 -> {
                val obj = target as TokenRefreshScheduler.ScheduledTask
                try {
                    // Runs only while a handle is set, and cancels before running. Any throwable
                    // goes to b2_2.f and is not rethrown.
                    if (obj.handle != null) {
                        obj.cancel()
                        obj.task.run()
                    }
                } catch (th: Throwable) {
                    b2_2.f(th, "e", th)
