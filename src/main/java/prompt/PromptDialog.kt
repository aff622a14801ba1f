package prompt

/**
 * WebViewActivity's name for the maintenance prompt.
 */
typealias PromptDialog = app.dialog.PromptDialog
