package permissions

/**
 * Follow-up that runs once a permission flow has completed (the sign-in and PDCR permission
 * callbacks of WebViewActivity).
 */
interface DialogController {
    fun onComplete()
}
