package app.device

/**
 * The action behind a dialog's button (retry, open settings).
 */
interface SettingsActionListener {
    fun onAction()
}
