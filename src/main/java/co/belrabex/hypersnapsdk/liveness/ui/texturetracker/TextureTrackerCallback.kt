package co.belrabex.hypersnapsdk.liveness.ui.texturetracker

import com.google.android.gms.tasks.OnSuccessListener
import io.reactivex.rxjava3.functions.Action
import java.io.File
import reflect.holders.ObjectRef

// One callback class for several tasks; [type] selects the branch where one callback serves more than one.
class TextureTrackerCallback(val target: Any, val type: Int) :
    OnSuccessListener<Any?>, Action {
    override fun onSuccess(result: Any?) {
        (target as Function1<Any?, *>)(result);
    }

    /**
     * Deletes the file held in the ref; a null element is skipped.
     */
    override fun run() {
        target as ObjectRef<*>
        (target.value as File?)?.delete()
    }
}
