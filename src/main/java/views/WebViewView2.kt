package views

/**
 * Page and inbox events that the web view screen answers: the page says it is ready, and the
 * app inbox changed (the unread count goes to the page).
 */
interface WebViewView2 {
    fun onPageReady()

    fun onInboxUpdated()
}
