// Taken out of src/main/java/app/dispatch/CallbackHelper.kt. Not built.

// first commit, lines 27-36: can't compile (README, 'Left out')
    Mapper,
    FeatureCheck.Callback,
    ValueConsumer,
    RegistrarProcessor,
    GenericCallback,
    JsonDecoder.ElementReader {

    override fun process(registrar: ComponentRegistrar): List<*> {
        return registrar.components
    }

// first commit, lines 47-124: can't compile (README, 'Left out')

    override fun read(reader: JsonReader): Any? {
        return JsonDecoder.decode(reader)
    }

    /**
     * Failures are ignored.
     */
    override fun onFailure(p0: Exception?) {
    }

    override fun onCompleted(enabled: Boolean) {
        if (enabled) {
            val lockClass = MonitorStarter::class.java
            // Locking on the MonitorStarter class object serialises this start with any other code
            // that locks on the same class.
            synchronized(lockClass) {
                if (!CrashShield.isDisabled(lockClass)) {
                    try {
                        // Start only once
                        if (!MonitorStarter.started.getAndSet(true)) {
                            // Tracking depends on the user setting, but the periodic check below
                            // is scheduled either way.
                            if (UserSettings.isFeatureEnabled()) {
                                MonitorStarter.startTracking()
                            }
                            if (!CrashShield.isDisabled(PeriodicChecker::class.java)) {
                                try {
                                    // checkTask runs at once and then every 500 ms. A scheduling
                                    // failure is reported to CrashShield and is not rethrown.
                                    PeriodicChecker.executor.scheduleAtFixedRate(PeriodicChecker.checkTask, 0L, 500L, TimeUnit.MILLISECONDS)
                                } catch (e: Throwable) {
                                    CrashShield.handleThrowable(PeriodicChecker::class.java, e)
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        // started stays true even when a step above throws, so later callbacks do
                        // not retry.
                        CrashShield.handleThrowable(lockClass, e)
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun elementAt(type: j0_2, index: Int, list: ArrayList<*>, position: Int): Any? {
            // Only position chooses the returned element. index and the type name go to v4.h.
            v4.h(index, type.name, list)
            return list[position]
        }

        @JvmStatic
        fun concatNumber(prefix: String, number: Int, suffix: String): String {
            // For example, ("id", 7, "x") gives "id7x".
            return StringBuilder(prefix).append(number).append(suffix).toString()
        }

        @JvmStatic
        fun concatNumbers(prefix: String, first: Int, middle: String, second: Int, suffix: String): String {
            // For example, ("a", 1, "-", 2, "b") gives "a1-2b".
            return StringBuilder(prefix).append(first).append(middle).append(second).append(suffix).toString()
        }

        @JvmStatic
        fun concatStrings(prefix: String, first: String, second: String, third: String, fourth: String): String {
            return StringBuilder(prefix).append(first).append(second).append(third).append(fourth).toString()
        }

        @JvmStatic
        fun logJsonError(e: JSONException, builder: StringBuilder) {
            builder.append(e.localizedMessage)
            com.clevertap.android.sdk.b_2.j(builder.toString())
        }
    }
}
