// Taken out of src/main/java/app/dispatch/CallbackRunnable.kt: these lines can't compile (README, 'Left out'). Not built.

// first commit, lines 20-32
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


