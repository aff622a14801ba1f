package app.bitrate

import app.device.loge
import io.reactivex.rxjava3.functions.Consumer

class UploadErrorConsumer<T>(
    private val onResult: (String, String, Boolean, Boolean) -> Unit
) : Consumer<Any> {
    override fun accept(o1: Any) {
        val throwable = o1 as Throwable
        // Cleared first so a later timeout run does not also report 412.
        BitRateSamplingManager.outboundRunning = false
        onResult("404", (throwable.localizedMessage ?: ""), false, true)
        loge(throwable)
    }
}
