package app.bitrate

import gk.b_2
import reflect.holders.s_2
import reflect.holders.t_2
import jf.g_2
import kotlin.math.floor

class UploadBitRateConsumer<T>(
    private val startTime: s_2,
    private val bitRate: s_2,
    private val contentLengthBytes: Long,
    private val uploadBitRate: s_2,
    private val startTimeMillis: Long,
    private val errorMessage: t_2<String>,
    private val onResult: (String, String, Boolean, Boolean) -> Unit,
) : b_2 {
    override fun accept(o1: Any?) {
        try {
            startTime.a = System.currentTimeMillis()
            bitRate.a = try {
                ((contentLengthBytes * 1024) * 8) / 1024
            } catch (ex: Throwable) {
                g_2.a().b(ex)
                0L
            }
            if (bitRate.a > 0) {
                uploadBitRate.a = try {
                    // Elapsed ms from startTimeMillis; 16,000 over 4,000 ms gives 4,000 per
                    // second.
                    BitrateSampler.uploadRate = floor((startTime.a - startTimeMillis).toDouble())
                    Math.round(bitRate.a.toDouble() / (BitrateSampler.uploadRate / 1000))
                } catch (ex: Throwable) {
                    g_2.a().b(ex)
                    0L
                }
            }
        } catch (e: Throwable) {
            errorMessage.a = e.localizedMessage ?: ""
            g_2.a().b(e)
        } finally {
            // Cleared on every path, including failures, so the timeout task skips this sample.
            BitRateSamplingManager.outboundRunning = false
            // Only a positive rate is saved with duration and timestamp; otherwise 202 with any
            // captured message.
            if (uploadBitRate.a > 0) {
                SessionPrefs.setLastUploadBitRate(uploadBitRate.a)
                SessionPrefs.sharedPreferences?.edit()
                    ?.putLong("lastUploadBitRateTimeTaken", BitrateSampler.uploadRate.toLong())
                    ?.apply()
                SessionPrefs.sharedPreferences?.edit()
                    ?.putLong("lastUploadBitRateTimeStamp", startTime.a)
                    ?.apply()
                onResult("200", "", true, true)
            } else {
                onResult("202", errorMessage.a, false, true)
            }
        }
    }
}
