/*
 * Callback contract with separate handlers for confirming or cancelling.
 */
package permissions

interface ConfirmationListener {
    fun onConfirm()

    fun onCancel()
}
