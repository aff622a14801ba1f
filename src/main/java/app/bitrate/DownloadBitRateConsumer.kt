package app.bitrate

import gk.b_2
import reflect.holders.s_2
import reflect.holders.t_2
import jf.g_2
import okhttp3.ResponseBody
import kotlin.math.floor

class DownloadBitRateConsumer<T>(
    private val startTime: s_2,
    private val bitRate: s_2,
    private val lastBitRate: s_2,
    private val startTimeMillis: Long,
    private val errorMessage: t_2<String>,
    private val onResult: BitRateResultAdapter,
) : b_2 {
    override fun accept(o1: Any?) {
        val response = o1 as ResponseBody
        try {
            startTime.a = System.currentTimeMillis()
            val contentLength = response.contentLength()
            bitRate.a =
                try {
                    // Bytes to kilobits: 128,000 bytes gives 1,000. Unknown length (-1) truncates
                    // to 0, so no rate is stored.
                    contentLength * 8 / 1024
                } catch (ex: Throwable) {
                    g_2.a().b(ex)
                    0L
                }

            if (bitRate.a > 0) {
                lastBitRate.a =
                    try {
                        // Elapsed ms from startTimeMillis to response; 1,000 kilobits over 2,000
                        // ms gives 500 per second.
                        BitrateSampler.pingRate = floor((startTime.a - startTimeMillis).toDouble())
                        // Kilobits divided by elapsed seconds
                        Math.round(bitRate.a.toDouble() / (BitrateSampler.pingRate / 1000))
                    } catch (ex: Throwable) {
                        g_2.a().b(ex)
                        0L
                    }
            }

        } catch (throwable: Throwable) {
            errorMessage.a = throwable.localizedMessage ?: ""
            g_2.a().b(throwable)
        } finally {
            // Cleared on every path, including failures, so the timeout task skips this sample.
            BitRateSamplingManager.inboundRunning = false

            // Only a positive rate is saved with its duration and timestamp; otherwise 202 carries
            // any captured message.
            if (lastBitRate.a > 0) {
                SessionPrefs.setLastBitRate(lastBitRate.a)
                SessionPrefs.sharedPreferences?.edit()
                    ?.putLong("lastBitRateTimeTaken", BitrateSampler.pingRate.toLong())
                    ?.apply()
                SessionPrefs.sharedPreferences?.edit()
                    ?.putLong("lastBitRateTimeStamp", startTime.a)
                    ?.apply()
                onResult("200", "", true, false)
            } else {
                onResult("202", errorMessage.a, false, false)
            }
        }
    }
}
