/*
 * Callback pair telling a caller whether GPS was enabled or denied.
 */
package app.device

interface GpsResultListener {
    fun onGpsEnabled()
    fun onGpsDenied()
}
