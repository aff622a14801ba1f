package app.bitrate

import androidx.camera.core.impl.b2_2
import gk.b_2

class UploadErrorConsumer<T>(
    private val onResult: (String, String, Boolean, Boolean) -> Unit
) : b_2 {
    override fun accept(o1: Any?) {
        val throwable = o1 as Throwable
        // Cleared first so a later timeout run does not also report 412.
        BitRateSamplingManager.outboundRunning = false
        onResult("404", (throwable.localizedMessage ?: ""), false, true)
        b2_2.f(throwable, "e", throwable)
    }
}
