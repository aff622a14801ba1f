/*
 * Reports the two outcomes of an in-app update: none available, or download finished.
 */
package inappupdate

interface InAppUpdateCallback {
    fun onUpdateUnavailable()
    fun onUpdateDownloaded()
}
