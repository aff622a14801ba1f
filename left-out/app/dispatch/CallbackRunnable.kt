// Taken out of src/main/java/app/dispatch/CallbackRunnable.kt. Not built.

// first commit, lines 20-54: can't compile (README, 'Left out')
    private fun zero() {
        (second as DeferrableSurface).b()
    }

    private fun three() {
        val bindRequest: i0_2.a_2 = second as i0_2.a_2
        Log.w("FirebaseMessaging", "Service took too long to process intent: " + bindRequest.a.action + " Releasing WakeLock.")
        // Completing the pending result with null releases whoever waits on it, even though the
        // intent was not processed.
        bindRequest.b.trySetResult(null)
    }


    private fun two() {
        val invalidationClient = second as MultiInstanceInvalidationClient

        try {
            val service = invalidationClient.service
            if (service != null) {
                // The returned id is stored on the client and sent with later broadcasts.
                invalidationClient.clientId = service.r(
                    invalidationClient.observer,
                    invalidationClient.name
                )
                // The local observer is added only after registration succeeds, so nothing is
                // broadcast before the service knows this client.
                invalidationClient.invalidationTracker.addObserver(invalidationClient.serviceObserver)
            }
        } catch (e: RemoteException) {
            // On failure neither clientId nor the observer is set, and the client stays silent.
            Log.w("ROOM", "Cannot register multi-instance invalidation callback", e)
        }

    }

