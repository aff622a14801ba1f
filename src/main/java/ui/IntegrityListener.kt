package ui

/**
 * Listener interface for integrity check completion.
 * Used to notify observers when the integrity verdict has been received.
 */
interface IntegrityListener {
    /**
     * Called when the integrity verdict is ready.
     */
    fun onVerdictReady()
}
