package app.bitrate

import androidx.camera.core.impl.b2_2
import gk.b_2

class NotFoundErrorConsumer<T>(
    private val onResult: BitRateResultAdapter
) : b_2 {
    override fun accept(o1: Any?) {
        val throwable = o1 as Throwable
        // Cleared before reporting so a timeout run skips this sample.
        BitRateSamplingManager.inboundRunning = false
        onResult("404", (throwable.localizedMessage ?: ""), false, false)
        b2_2.f(throwable, "e", throwable)
    }
}
