/*
 * Upload counterpart of the download consumer. Once the upload completes, it derives a rate from
 * the known request size and the elapsed time, saves the rate, duration and timestamp to
 * SessionPrefs, and reports a "200" success or "202" failure as an upload result. Thrown errors go
 * to Crashlytics, and their message goes into the shared errorMessage holder.
 */
package app.bitrate

import io.reactivex.rxjava3.functions.Consumer
import reflect.holders.LongRef
import reflect.holders.ObjectRef
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.math.floor

class UploadBitRateConsumer<T>(
    private val startTime: LongRef,
    private val bitRate: LongRef,
    private val contentLengthBytes: Long,
    private val uploadBitRate: LongRef,
    private val startTimeMillis: Long,
    private val errorMessage: ObjectRef<String>,
    private val onResult: (String, String, Boolean, Boolean) -> Unit,
) : Consumer<Any> {
    override fun accept(value: Any) {
        try {
            startTime.value = System.currentTimeMillis()
            // The size is passed in rather than read from value, which is ignored. For example,
            // 500 gives 500 * 1024 * 8 / 1024 = 4000.
            bitRate.value = try {
                ((contentLengthBytes * 1024) * 8) / 1024
            } catch (ex: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(ex)
                0L
            }
            if (bitRate.value > 0) {
                uploadBitRate.value = try {
                    BitrateSampler.uploadRate = floor((startTime.value - startTimeMillis).toDouble())
                    // uploadRate holds the elapsed milliseconds. 4000 over 2000 ms, which is 2.0
                    // seconds, rounds to 2000.
                    Math.round(bitRate.value.toDouble() / (BitrateSampler.uploadRate / 1000))
                } catch (ex: Throwable) {
                    FirebaseCrashlytics.getInstance().recordException(ex)
                    0L
                }
            }
        } catch (e: Throwable) {
            errorMessage.value = e.localizedMessage ?: ""
            FirebaseCrashlytics.getInstance().recordException(e)
        } finally {
            // The flag is cleared in every outcome, so the timeout task skips this direction.
            BitRateSamplingManager.outboundRunning = false
            // Only a positive rate counts as success and is persisted. Zero or a failed
            // computation leads to the "202" branch with whatever errorMessage holds.
            if (uploadBitRate.value > 0) {
                SessionPrefs.setLastUploadBitRate(uploadBitRate.value)
                SessionPrefs.sharedPreferences?.edit()
                    ?.putLong("lastUploadBitRateTimeTaken", BitrateSampler.uploadRate.toLong())
                    ?.apply()
                SessionPrefs.sharedPreferences?.edit()
                    ?.putLong("lastUploadBitRateTimeStamp", startTime.value)
                    ?.apply()
                onResult("200", "", true, true)
            } else {
                onResult("202", errorMessage.value, false, true)
            }
        }
    }
}
