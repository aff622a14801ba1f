package app.device

/**
 * The dialogs' one-button action under the package some of its users import it from.
 */
typealias SettingsActionListener = app.listeners.SettingsActionListener
