// Taken out of src/main/java/ai/syvevia/faceclient/utils/ClickDispatcher.kt: these lines can't compile (README, 'Left out'). Not built.

// first commit, lines 28-42
    /**
     * Active listeners are dispatched but kept, while pending ones are dispatched once and then
     * dropped. Each collection is locked only while it is being walked.
     */
    private fun clearListeners() {
        val registry = target as ListenerRegistry
        synchronized(registry.listeners) {
            registry.listeners.forEach { ListenerUtils.dispatch(it) }
        }
        synchronized(registry.pendingListeners) {
            registry.pendingListeners.forEach { ListenerUtils.dispatch(it) }
            registry.pendingListeners.clear()
        }
    }

