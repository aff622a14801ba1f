// Taken out of src/main/java/co/belrabex/hypersnapsdk/liveness/ui/texturetracker/TextureTrackerCallback.kt. Not built.

// first commit, lines 23-75: can't compile (README, 'Left out')
    FileCaptureHost.FileCaptureListener,
    HyperVideoListener, Continuation<Any?, Any?>, OnSuccessListener<Any?>,
    Executable {
    override fun invoke(file: File) = TextureFragment.onVideoSaved(target as TextureFragment, file)

    /**
     * Type 2 only releases the latch. Every other type reads a registration response Bundle.
     */
    override fun then(task: Task<Any?>): Any? {
        when (type) {
            2 -> {
                val latch = target as CountDownLatch
                val executor: ExecutorService = ExecutorHolder.executor
                // Lets a thread waiting on the latch continue. This branch always returns null.
                latch.countDown()
                return null
            }

            else -> {
                target as o_2
                // getResult rethrows an IOException from a failed task as is.
                val result = task.getResult(IOException::class.java) as Bundle?
                if (result == null) {
                    throw IOException("SERVICE_NOT_AVAILABLE")
                }
                // Keys are checked in this order: registration_id, then unregistered, then error.
                // The first non-null token is returned.
                var token = result.getString("registration_id")
                if (token == null) {
                    token = result.getString("unregistered")
                    if (token == null) {
                        val err =
                            result.getString("error")
                        // An "RST" error becomes INSTANCE_ID_RESET; any other error string is
                        // thrown as its own message.
                        if ("RST" == err) {
                            throw IOException("INSTANCE_ID_RESET")
                        }
                        if (err != null) {
                            throw IOException(err)
                        }

                        // None of the three keys was present, so the response is logged and
                        // treated as service unavailable.
                        Log.w("FirebaseMessaging", "Unexpected response: "+ result, Throwable())
                        throw IOException("SERVICE_NOT_AVAILABLE")
                    }
                }
                return token
            }
        }
    }

