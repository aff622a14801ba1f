package app.background

import android.hardware.camera2.CameraCharacteristics
import app.callbacks.CharacteristicsCompat
import app.callbacks2.CharacteristicsReader
import co.belrabex.hypersnapsdk.activities.HVFaceActivity
import co.belrabex.hypersnapsdk.helpers.GenericCallback
import completable.ObservableChain
import futures.FutureSupport
import reactive.Action
import reflect.holders.ObjectRef
import schedulers.IoScheduler
import takepicture.CaptureRequestFuture

/**
 * Each override casts target to a different type, so only the callback matching the target's type
 * can run without ClassCastException.
 */
class FaceCallbackAdapter(val target: Any) : CharacteristicsReader, FutureSupport.Resolver, GenericCallback, Action {

    override fun readCharacteristic(key: CameraCharacteristics.Key<*>): Any? {
        return (target as CharacteristicsCompat).get(key)
    }

    override fun attachCompleter(completer: FutureSupport.FutureHolder): String {
        val result = target as CaptureRequestFuture
        result.completeCompleter = completer
        return "RequestCompleteFuture"
    }

    override fun accept(input: Any?) {
        // A null input is passed on as a null Boolean, not as false.
        HVFaceActivity.X(target as HVFaceActivity, input as Boolean?)
    }

    override fun run() {
        val result = target as ObjectRef<*>
        val textureTrackerCallback = co.belrabex.hypersnapsdk.liveness.ui.texturetracker.c_2(result, 5)
        // The chain runs on IoScheduler.DEFAULT. subscribe() is given no callbacks, so its outcome
        // is not observed here.
        ObservableChain(textureTrackerCallback).subscribeOn(IoScheduler.DEFAULT).subscribe()
    }
}
