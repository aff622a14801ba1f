// Taken out of src/main/java/app/background/MultiTaskRunnable.kt. Not built.

// first commit, lines 23-54: can't compile (README, 'Left out')
            0 -> { val host = owner as SessionController; val resultHolder = argument as FutureSupport.FutureHolder<Boolean?>
                val state = host.state
                // With no state, the result is completed with false rather than left pending.
                if (state == null) {
                    resultHolder.set(false)
                } else {
                    val blocked = SessionController.blocked(state)
                    resultHolder.set(host.attachState.d(blocked))
                }
            }
            1 -> { val host = owner as CaptureSessionCallbacks.Forwarder; val arg1 = argument as CameraCaptureSession
                host.callback.onConfigureFailed(arg1)
            }
            2 -> { val host = owner as DeviceCallbacks.Forwarder; val arg1 = argument as CameraDevice
                host.callback.onClosed(arg1)
            }
            3 -> { val host = owner as CameraRenderer; val arg1 = argument as CameraRenderer.Listener
                host.listeners.add(arg1)
            }
            4 -> { val client = owner as androidx.room.e_2; val tableNames = argument as Array<String>
                val tracker = client.b
                // Observers get a copy, so later changes to the caller's array do not reach them.
                val tables = Arrays.copyOf(tableNames, tableNames.size)
                // The whole loop runs under tracker.j's lock, so the map cannot change during
                // iteration.
                synchronized(tracker.j) {
                    val iterator = tracker.j.iterator()
                    while (iterator.hasNext()) {
                        val (key, value) = iterator.next()
                        // Observers of this kind are skipped
                        if (key !is `e_2$a`) {
                            value.b(tables)

// first commit, lines 59-74: can't compile (README, 'Left out')
            5 -> AFi1kSDK.e(owner as AFi1kSDK, argument as Runnable)
            6 -> { val sampler = owner as MetricSampler
                val timer = argument as Timer

                val reading = sampler.sample(timer)
                // A null reading is dropped and not added to readings.
                if (reading != null) {
                    sampler.readings.add(reading)
                }
            }
            else -> { val activity = owner as WebViewActivity; val key = argument as String
                activity.showNotice(activity.localized(key))
            }
        }
    }
}
