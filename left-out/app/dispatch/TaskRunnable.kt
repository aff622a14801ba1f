// Taken out of src/main/java/app/dispatch/TaskRunnable.kt. Not built.

// first commit, lines 36-98: can't compile (README, 'Left out')
            1 -> (target as k2_2).c(false)
            2 -> {
                val callback = target as SessionController.OpenedCallback
                // The state is checked again when this runs, so a controller that left OPENED in
                // the meantime is not reconfigured.
                if (callback.controller.openState == SessionController.OpenState.OPENED) {
                    callback.controller.reconfigure()
                }
            }
            3 -> (target as FutureSupport.FutureHolder<*>).setException(Exception("Failed to snapshot: OpenGLRenderer not ready."))
            4 -> {
                val bar = target as ContentLoadingProgressBar
                System.currentTimeMillis()
                bar.visibility = View.VISIBLE
            }
            5 -> {
                target as SqlExecutor
                // The executor is always missing at this point
                throw NullPointerException()
            }
            6 -> HVDocsActivity.X(target as HVDocsActivity)
            7 -> AFb1vSDK.e(target as AFd1nSDK)
            8 -> (target as TaskQueue.Task).execute()
            9 -> (target as DeviceAuthDialog).N()
            10 -> {
                val trace = target as AppStartTrace
                // H acts as a run-once flag. The first run sets it, and later runs add no traces.
                if (trace.H == null) {
                    trace.H = Timer()
                    val drawBuilder = PerfTrace.newBuilder()
                    drawBuilder.setName("_experiment_onDrawFoQ")
                    drawBuilder.setStartTime(trace.d().a)
                    val start = trace.d()
                    val drawn = trace.H
                    // The duration is the difference of the b fields, for example 1450 - 1200 =
                    // 250.
                    drawBuilder.setDuration(drawn.b - start.b)
                    val drawTrace = drawBuilder.build()
                    val builder = trace.e
                    builder.addChild(drawTrace)
                    // The class-load child trace is added only when m is set.
                    if (trace.m != null) {
                        val classLoadBuilder = PerfTrace.newBuilder()
                        classLoadBuilder.setName("_experiment_procStart_to_classLoad")
                        classLoadBuilder.setStartTime(trace.d().a)
                        val processStart = trace.d()
                        val classLoad = trace.a()
                        classLoadBuilder.setDuration(classLoad.b - processStart.b)
                        builder.addChild(classLoadBuilder.build())
                    }
                    val foreground = if (trace.M) "true" else "false"
                    // ensureMutable is called before each direct write to builder.message.
                    builder.ensureMutable()
                    PerfTrace.attributes(builder.message).put("systemDeterminedForeground", foreground)
                    builder.putCounter(trace.K, "onDrawCount")
                    val session = trace.I.a()
                    builder.ensureMutable()
                    PerfTrace.addSession(builder.message, session)
                    // builder is passed to f only after its children, attribute, counter and
                    // session are all set.
                    trace.f(builder)
                }
            }
