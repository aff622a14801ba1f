// Taken out of src/main/java/app/dispatch/MultiTaskRunnable.kt. Not built.

// first commit, lines 20-52: can't compile (README, 'Left out')
            }
            1 -> {
                (second as c0.f_2.c_2).a.onClosed(third as CameraCaptureSession)
            }
            2 -> {
                val request = (second as k0.z_2).f as k0.a0_2
                l0.n_2.a()
                if (!request.g) {
                    // Enforces the order named in the message: onImageCaptured() must come before
                    // onFinalResult().
                    x1.g_2.f("onImageCaptured() must be called before onFinalResult()", request.c.isDone)
                    request.a()
                    val takePictureRequest: k0.l0_2 = request.a
                    takePictureRequest.a().execute(ActionTask(3, takePictureRequest, third as i0.j0_2.h_2))
                }
            }
            3 -> {
                (second as d1_2).a.j(third as d1_2.a_2)
            }
            5 -> {
                @Suppress("UNCHECKED_CAST")
                val callbacks = second as ArrayList<Pair<GraphRequest.Callback, m8.r_2>>
                val requests = third as m8.q_2
                // Every per-request callback runs before any callback registered on the batch.
                for (pair in callbacks) {
                    pair.first.onCompleted(pair.second)
                }
                for (callback in requests.d) {
                    callback.a(requests)
                }
            }
            6 -> {
                (second as yg.d_2).d((third as yg.b_2).a, third.b)
