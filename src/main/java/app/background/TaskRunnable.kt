/*
 * Runnable that, whatever its kind, parses a JSON string into a BitrateSampling config on a
 * WebViewActivity and starts bitrate sampling bound to that activity. The config decides whether
 * the shared manager's current state is observed and reset first. After that, the manager's
 * stateLiveData is placed in an ObjectRef and observed through PageResultHandler before sampling
 * starts.
 */
package app.background

import androidx.lifecycle.MutableLiveData
import app.bitrate.BitrateSampler.BrsData
import app.bitrate.BitRateSamplingManager
import app.bitrate.BitrateSampling
import app.bridge.ObserverAdapter
import app.bridge.PageResultHandler
import com.caltevex.android.webview.WebViewActivity
import app.reporting.ErrorReporter
import reflect.holders.ObjectRef

class TaskRunnable(val kind: Int, val target: Any, val argument: Any) : Runnable {
    override fun run() {
        when (kind) {
            else -> {
                target as WebViewActivity
                val params = argument as String
                val clientId = try {
                    // A parse failure is recorded and replaced by BitrateSampling(). A null parse
                    // result makes clientId!! throw.
                    target.gson.fromJson(params, BitrateSampling::class.java)
                } catch (exception: Throwable) {
                    val errorReporter = ErrorReporter.getInstance()
                    errorReporter.recordError(exception)
                    BitrateSampling()
                }
                val mState = ObjectRef<MutableLiveData<BrsData?>?>()
                val bitRateSamplingManager = BitRateSamplingManager
                // When shouldSample is true, the activity observes the old state LiveData and the
                // manager is reset. stateLiveData is then read again below, so PageResultHandler
                // gets whichever LiveData the manager holds after the reset.
                if (BitRateSamplingManager.shouldSample(clientId!!)) {
                    val sampledLiveData = BitRateSamplingManager.stateLiveData
                    mState.value = sampledLiveData
                    target.observeLiveData(sampledLiveData, target)
                    BitRateSamplingManager.reset()
                }
                val stateLiveData = BitRateSamplingManager.stateLiveData
                mState.value = stateLiveData
                val sourceHandler = PageResultHandler(target, mState)
                stateLiveData.observe(target, ObserverAdapter(sourceHandler))
                bitRateSamplingManager.startSampling(target, false, clientId, target)
                return
            }
        }
        return
    }

}
