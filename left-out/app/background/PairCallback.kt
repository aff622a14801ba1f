// Taken out of src/main/java/app/background/PairCallback.kt. Not built.

// first commit, lines 19-38: can't compile (README, 'Left out')
class PairCallback(val first: Any, val second: Any) :
    Executable, FutureSupport.StateListener,
    SyncGuard.CriticalSection, EventSource.Listener2 {

    override fun attachCompleter(completer: FutureSupport.FutureHolder): String {
        // The first object is only type-checked. A wrong type throws before the builder is
        // touched.
        first as CaptureHelper.CaptureRequestHolder
        val builder = second as androidx.camera.core.impl.h0_2.a_2
        builder.b(CaptureCallbackWrapper(completer))
        return "submitStillCapture"
    }

    override fun execute(): Any? {
        val uploader = first as Uploader
        val events = second as Iterable<*>
        uploader.eventStore.recordSuccess(events)
        // Nothing is returned, whatever the outcome of recordSuccess.
        return null
    }

// first commit, lines 63-70: can't compile (README, 'Left out')

    /** Forwards the event to both listeners. */
    override fun onEvent(item: EventItem) {
        val firstListener = first as EventSource.Listener2
        val secondListener = second as EventSource.Listener2
        // The listeners run in a fixed order. If the first throws, the second is never called.
        firstListener.onEvent(item)
        secondListener.onEvent(item)
