/*
 * Contract for acting on a list row and finishing with a result.
 */
package permissions

interface PermissionsCallback {
    fun onItemAction(position: Int)

    fun finishWithResult()
}
