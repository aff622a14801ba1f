package app.background

import co.belrabex.hypersnapsdk.liveness.ui.texturetracker.TextureTrackerCallback
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.schedulers.Schedulers
import reflect.holders.ObjectRef

/**
 * Each override casts target to a different type, so only the callback matching the target's type
 * can run without ClassCastException.
 */
class FaceCallbackAdapter(val target: Any) : Action {

    override fun run() {
        val result = target as ObjectRef<*>
        val textureTrackerCallback = TextureTrackerCallback(result, 5)
        // The chain runs on the IO scheduler. subscribe() is given no callbacks, so its outcome
        // is not observed here.
        Completable.fromAction(textureTrackerCallback).subscribeOn(Schedulers.io()).subscribe()
    }
}
