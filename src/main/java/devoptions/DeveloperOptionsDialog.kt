package devoptions

/**
 * WebViewActivity's name for the developer-options prompt.
 */
typealias DeveloperOptionsDialog = DisableDevOptionsDialog
