/*
 * Observer that answers a page request with permission and location data. It builds a JSON object
 * holding the permission flags and, when all permissions are granted, a "data" object with the
 * stored coordinates and the sampled network info. It passes the result to the request's
 * JavaScript callback, then re-attaches the held LiveData and resets sampling, the same order used
 * for page results.
 */
package app.bridge

import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.MutableLiveData
import app.bitrate.BitRateSamplingManager
import app.bitrate.BitrateSampler.BrsData
import app.bitrate.LocationFetcher
import app.reporting.ErrorReporter
import com.caltevex.android.webview.WebViewActivity
import org.json.JSONObject
import reflect.holders.ObjectRef

internal class PermissionDataBuilder(
    private val activity: WebViewActivity,
    private val resultRef: ObjectRef<MutableLiveData<BrsData?>?>
) : Function1<BrsData?, Unit> {

    override fun invoke(brsData: BrsData?) {
        val deniedList = activity.getDeniedPermissions()
        // An awaiting result is still handled once no permissions are denied. For example, await
        // true with an empty denied list and isComplete true goes on, but any incomplete result
        // returns.
        if ((brsData!!.await && !deniedList.isEmpty()) || !brsData.isComplete) return

        // Whatever could be collected is always sent back to the page, even after a failure.
        val jsonObj = JSONObject()
        try {
            // The denied list is read a second time here, and this second reading decides both the
            // flag and whether data is added.
            val permissionsGranted = activity.getDeniedPermissions().isEmpty()
            jsonObj.put("permission", permissionsGranted)
            jsonObj.put(
                "notification_permission",
                NotificationManagerCompat.from(activity).areNotificationsEnabled()
            )
            if (permissionsGranted) {
                val dataObj = JSONObject()
                // The stored location is loaded separately for latitude and for longitude.
                dataObj.put("latitude", LocationFetcher.loadStoredLocation().latitude)
                dataObj.put("longitude", LocationFetcher.loadStoredLocation().longitude)
                // Network info goes in after the coordinates, so a network key named "latitude" or
                // "longitude" would replace the stored value, since JSONObject.put overwrites.
                for ((key, value) in brsData.networkInfo) {
                    dataObj.put(key, value)
                }
                jsonObj.put("data", dataObj)
            }
        } catch (th: Throwable) {
            // Reporting runs inside try, and the callback, re-attach and reset sit in finally, so
            // they still run if recordException throws.
            try {
                ErrorReporter.getInstance().recordException(th)
            } finally {
                activity.evaluateJs(
                    "javascript:" + brsData.brsRequest.callbackName() + "(" + jsonObj + ")"
                )
                WebViewActivity.observeLiveData(resultRef.value, activity)
                BitRateSamplingManager.reset()
            }
            return
        }

        activity.evaluateJs("javascript:" + brsData.brsRequest.callbackName() + "(" + jsonObj + ")")
        WebViewActivity.observeLiveData(resultRef.value, activity)
        BitRateSamplingManager.reset()
    }
}
