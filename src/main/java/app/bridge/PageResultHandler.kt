/*
 * Observer that sends a finished sampling result to the page's JavaScript callback. It serializes
 * the result's network info with the activity's Gson. It then re-attaches the held LiveData to the
 * activity and resets sampling for the next request.
 */
package app.bridge

import androidx.lifecycle.MutableLiveData
import app.bitrate.BitRateSamplingManager
import app.bitrate.BitrateSampler.BrsData
import app.reporting.ErrorReporter
import com.caltevex.android.webview.WebViewActivity
import reflect.holders.ObjectRef

internal class PageResultHandler(
    private val activity: WebViewActivity,
    private val resultRef: ObjectRef<MutableLiveData<BrsData?>?>
) : Function1<BrsData?, Unit> {

    override fun invoke(brsData: BrsData?) {
        // A null result throws at the non-null assertion. Results that are still awaiting or not
        // yet complete are ignored, so the callback fires at most once per finished sample.
        if (brsData!!.await || !brsData.isComplete) return

        // The observer is re-attached and sampling reset whether or not the JS call succeeded.
        try {
            activity.evaluateJs(
                "javascript:" + brsData.brsRequest.callbackName() +
                        "(" + activity.gson.toJson(brsData.networkInfo) + ")"
            )
        } catch (th: Throwable) {
            // The re-attach and reset sit in finally, so they run even if reporting the exception
            // throws.
            try {
                ErrorReporter.getInstance().recordException(th)
            } finally {
                WebViewActivity.observeLiveData(resultRef.value, activity)
                BitRateSamplingManager.reset()
            }
            return
        }

        WebViewActivity.observeLiveData(resultRef.value, activity)
        BitRateSamplingManager.reset()
    }
}
