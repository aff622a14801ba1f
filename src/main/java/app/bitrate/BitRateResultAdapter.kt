/*
 * Adapts the four-argument result callback shape onto BitRateSamplingManager.recordResult, passing
 * code, message, success flag and upload flag through unchanged.
 */
package app.bitrate

class BitRateResultAdapter(private val receiver: BitRateSamplingManager) :
    (String, String, Boolean, Boolean) -> Unit {
    override operator fun invoke(
        code: String,
        message: String,
        success: Boolean,
        isUpload: Boolean,
    ) {
        receiver.recordResult(code, message, success, isUpload)
    }
}
