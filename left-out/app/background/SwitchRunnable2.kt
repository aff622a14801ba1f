// Taken out of src/main/java/app/background/SwitchRunnable2.kt. Not built.

// first commit, lines 20-76: can't compile (README, 'Left out')
            1 -> {
                (target as androidx.camera.core.f_2).b()
            }
            0 -> {
                val session = target as CaptureSessionProcessor
                CameraLog.debug(
                    "ProcessingCaptureSession",
                    "== deInitSession (id=${session.sessionId})"
                )
                // The log line comes before deInitSession, so it is written even if
                // deinitialisation throws.
                session.sessionProcessor.deInitSession()
            }
            2 -> HVFaceActivity.V(target as HVFaceActivity)
            3 -> HVCameraHelper.a(target as Runnable)
            4 -> {
                // Report the app start trace with its onCreate/onStart/onResume sub-traces
                val trace = target as AppStartTrace
                val builder = PerfTrace.newBuilder()
                builder.setName(com.google.firebase.perf.util.c_2.APP_START_TRACE_NAME.toString())
                builder.setStartTime(trace.a().a)
                val appStart = trace.a()
                // The total runs from app start to trace.w, the same end point as the onResume
                // sub-trace. For example, b values of 100 and 900 give a duration of 800.
                builder.setDuration(trace.w.b - appStart.b)
                // The list is sized for at most three sub-traces: onCreate, onStart and onResume.
                val subtraces = ArrayList<PerfTrace>(3)
                val onCreate = PerfTrace.newBuilder()
                onCreate.setName(com.google.firebase.perf.util.c_2.ON_CREATE_TRACE_NAME.toString())
                onCreate.setStartTime(trace.a().a)
                val createStart = trace.a()
                onCreate.setDuration(trace.s.b - createStart.b)
                subtraces.add(onCreate.build())
                // The onStart and onResume sub-traces need trace.v. Without it, only onCreate is
                // reported.
                if (trace.v != null) {
                    val onStart = PerfTrace.newBuilder()
                    onStart.setName(com.google.firebase.perf.util.c_2.ON_START_TRACE_NAME.toString())
                    onStart.setStartTime(trace.s.a)
                    onStart.setDuration(trace.v.b - trace.s.b)
                    subtraces.add(onStart.build())
                    val onResume = PerfTrace.newBuilder()
                    onResume.setName(com.google.firebase.perf.util.c_2.ON_RESUME_TRACE_NAME.toString())
                    onResume.setStartTime(trace.v.a)
                    onResume.setDuration(trace.w.b - trace.v.b)
                    subtraces.add(onResume.build())
                }
                // copyOnWrite must come before each direct change to builder.instance, so an
                // already built message is not altered.
                builder.copyOnWrite()
                PerfTrace.addSubtraces(builder.instance, subtraces)
                val counters = trace.I.a()
                builder.copyOnWrite()
                PerfTrace.addSession(builder.instance, counters)
                val metric = builder.build()
                trace.b.c(metric, AppState.FOREGROUND_BACKGROUND)
            }
