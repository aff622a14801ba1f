/*
 * Starts bitrate sampling for a web view activity, after connecting the sampler's state LiveData
 * to observers. When shouldSample accepts the sampling object, the activity observes the current
 * state and the manager is reset. In either case, an observer built on a ref to that state is
 * registered and sampling starts.
 */
package app.callbacks

import app.bitrate.BitRateSamplingManager
import app.bitrate.BitrateSampling
import app.bitrate.BitrateSampler.BrsData
import androidx.lifecycle.MutableLiveData
import reflect.holders.ObjectRef
import app.bridge.LiveDataObserver
import app.bridge.PermissionDataBuilder
import com.caltevex.android.webview.WebViewActivity

class BindingRunnable(
    @JvmField val tag: Int,
    @JvmField val first: Any,
    @JvmField val second: Any
) : Runnable {

    override fun run() {
        when (tag) {
            else -> {
                val obj = first as BitrateSampling
                val activity = second as WebViewActivity
                val liveDataRef = ObjectRef<MutableLiveData<BrsData?>?>()
                with(BitRateSamplingManager) {
                    if (shouldSample(obj)) {
                        liveDataRef.value = stateLiveData
                        activity.observeLiveData(stateLiveData, activity)
                        BitRateSamplingManager.reset()
                    }
                    // This reads stateLiveData again after reset, so the ref and the new observer
                    // use whatever value it holds once reset has run.
                    val liveDataVal = stateLiveData
                    liveDataRef.value = liveDataVal
                    val builder = PermissionDataBuilder(activity, liveDataRef)
                    liveDataVal.observe(activity, LiveDataObserver(builder))
                    startSampling(activity, true, obj, activity)
                }
            }
        }
    }
}
