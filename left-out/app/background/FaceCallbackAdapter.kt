// Taken out of src/main/java/app/background/FaceCallbackAdapter.kt. Not built.

// first commit, lines 19-34: can't compile (README, 'Left out')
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
