/*
 * Handles a successful download response. It turns the body size into kilobits, divides that by
 * the seconds elapsed since startTimeMillis, saves the rate and its timing in SessionPrefs, and
 * reports the outcome through BitRateResultAdapter. The LongRef and ObjectRef holders are shared
 * with the caller, which reads the results from them.
 */
package app.bitrate

import io.reactivex.rxjava3.functions.Consumer
import reflect.holders.LongRef
import reflect.holders.ObjectRef
import com.google.firebase.crashlytics.FirebaseCrashlytics
import okhttp3.ResponseBody
import kotlin.math.floor

class DownloadBitRateConsumer<T>(
    private val startTime: LongRef,
    private val bitRate: LongRef,
    private val lastBitRate: LongRef,
    private val startTimeMillis: Long,
    private val errorMessage: ObjectRef<String>,
    private val onResult: BitRateResultAdapter,
) : Consumer<Any> {
    override fun accept(value: Any) {
        val response = value as ResponseBody
        try {
            // This records the moment the response arrived, so the holder ends up with the
            // completion time, which is later saved as the timestamp.
            startTime.value = System.currentTimeMillis()
            val contentLength = response.contentLength()
            bitRate.value =
                try {
                    // Bytes times 8 over 1024 gives kilobits: 1,048,576 bytes gives 8192. An
                    // unknown length of -1 truncates to 0, so no rate is computed and "202" is
                    // reported.
                    contentLength * 8 / 1024
                } catch (ex: Throwable) {
                    FirebaseCrashlytics.getInstance().recordException(ex)
                    0L
                }

            if (bitRate.value > 0) {
                lastBitRate.value =
                    try {
                        // pingRate holds the elapsed milliseconds. With 2000 ms elapsed, 8192
                        // kilobits over 2.0 seconds rounds to 4096.
                        BitrateSampler.pingRate = floor((startTime.value - startTimeMillis).toDouble())
                        // Kilobits divided by elapsed seconds
                        Math.round(bitRate.value.toDouble() / (BitrateSampler.pingRate / 1000))
                    } catch (ex: Throwable) {
                        FirebaseCrashlytics.getInstance().recordException(ex)
                        0L
                    }
            }

        } catch (throwable: Throwable) {
            errorMessage.value = throwable.localizedMessage ?: ""
            FirebaseCrashlytics.getInstance().recordException(throwable)
        } finally {
            // The flag is cleared in every outcome so the timeout task does not also report this
            // sample.
            BitRateSamplingManager.inboundRunning = false

            if (lastBitRate.value > 0) {
                SessionPrefs.setLastBitRate(lastBitRate.value)
                SessionPrefs.sharedPreferences?.edit()
                    ?.putLong("lastBitRateTimeTaken", BitrateSampler.pingRate.toLong())
                    ?.apply()
                SessionPrefs.sharedPreferences?.edit()
                    ?.putLong("lastBitRateTimeStamp", startTime.value)
                    ?.apply()
                onResult("200", "", true, false)
            } else {
                onResult("202", errorMessage.value, false, false)
            }
        }
    }
}
