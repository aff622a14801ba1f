package app.device

import app.config.AnalyticsTracker
import app.location.Response2

/**
 * Handles a successful GPS enable request: it logs the event with the given params, then notifies
 * the listener if one was given.
 */
internal class GpsEnableAction(
    private val params: Map<String, Any?>,
    cb: GpsResultListener?
) : (Response2) -> Unit {
    private val callback: GpsResultListener? = cb

    override fun invoke(response: Response2) {
        AnalyticsTracker.logEvent("loc_fetch", "enableGps", "success", extraParams = params)
        callback?.onSuccess()
    }
}
