package app.listeners

/**
 * The action behind a dialog's one button: a manual or error-page retry (WebViewRetryManager),
 * or opening the developer settings (DisableDevOptionsDialog).
 */
interface SettingsActionListener {
    fun onAction()
}
