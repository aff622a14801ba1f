/*
 * Error path for the upload request: casts the value to Throwable, clears the outbound flag,
 * reports a failed "404" upload result and logs the throwable.
 */
package app.bitrate

import app.device.loge
import io.reactivex.rxjava3.functions.Consumer

class UploadErrorConsumer<T>(
    private val onResult: (String, String, Boolean, Boolean) -> Unit
) : Consumer<Any> {
    override fun accept(value: Any) {
        val throwable = value as Throwable
        BitRateSamplingManager.outboundRunning = false
        onResult("404", (throwable.localizedMessage ?: ""), false, true)
        loge(throwable)
    }
}
