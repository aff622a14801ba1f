/*
 * Error path for the download request: casts the value to Throwable, clears the inbound flag and
 * reports a failed "404" download result.
 */
package app.bitrate

import app.device.loge
import io.reactivex.rxjava3.functions.Consumer

class NotFoundErrorConsumer<T>(
    private val onResult: BitRateResultAdapter
) : Consumer<Any> {
    override fun accept(value: Any) {
        val throwable = value as Throwable
        BitRateSamplingManager.inboundRunning = false
        onResult("404", (throwable.localizedMessage ?: ""), false, false)
        loge(throwable)
    }
}
