// Taken out of src/main/java/app/dispatch2/SwitchRunnable.kt: these lines can't compile (README, 'Left out'). Not built.

// first commit, lines 31-65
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
