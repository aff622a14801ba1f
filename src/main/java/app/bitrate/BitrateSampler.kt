/*
 * Starts up to three independent network measurements and keeps their latest results in volatile
 * fields shared with the helper classes. A latency probe runs in a coroutine on the IO dispatcher.
 * The outbound path first allocates a sized file on an IO thread, then hands off to BrsUploader on
 * the main thread. The inbound path downloads a file and measures it through
 * DownloadBitRateConsumer. Each path is gated by both a feature flag and the matching field of the
 * BitrateSampling request, and publishNetworkInfo is passed down to the consumers instead of
 * anything being returned.
 */
package app.bitrate

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import android.content.Context
import app.config.InterceptorProvider
import java.net.MalformedURLException
import java.net.URL
import app.config.ApiClientFactory
import app.config.FeatureFlags
import app.config.RemoteConfig
import java.io.File
import okhttp3.ResponseBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object BitrateSampler {

    /**
     * These fields are volatile because they are written from IO-thread and main-thread callbacks
     * as well as from the caller of runSampling.
     */
    @Volatile @JvmField var downloadRate: Double = 0.0
    @Volatile @JvmField var uploadRate: Double = 0.0
    @Volatile @JvmField var latencyVal: Long = 0L
    @Volatile @JvmField var latencyStartTs: Long = 0L
    @Volatile @JvmField var latencyEndTs: Long = 0L

    @Volatile @JvmField var uploadSubscription: ConsumerSingleObserver<*>? = null
    @Volatile @JvmField var downloadSubscription: ConsumerSingleObserver<*>? = null
    @Volatile @JvmField var pingRate: Double = 0.0

    @JvmStatic
    @Throws(MalformedURLException::class)
    fun runSampling(
        context: Context,imageUrl: String,
        bitrateSampling: BitrateSampling,
        defaultSuccessTtlMs: Long,
        authDelegate: InterceptorProvider, publishNetworkInfo: BitRateResultAdapter,
    ) {
        // The timeout is the larger of the caller's TTL and the flag timeout, so a TTL of 5000
        // with a flag of 10000 gives 10000.
        val maxDuration = if (defaultSuccessTtlMs < FeatureFlags.brsApiTimeout) FeatureFlags.brsApiTimeout else defaultSuccessTtlMs

        if (bitrateSampling.sampleLatency && FeatureFlags.isBitRateSamplingEnabled) {
            val url = URL("https://firebasestorage.googleapis.com/")
            GlobalScope.launch(Dispatchers.IO) {
                // The probe gets one second less than maxDuration, so 10000 gives 9000. A
                // maxDuration under 1000 gives a negative timeout, which isReachable rejects with
                // an exception, so the probe records -2.
                LatencyProbe.run(url, (maxDuration - 1000).toInt())
            }
        }
        if (FeatureFlags.isBrsOutboundEnabled && bitrateSampling.sampleOutbound) {
            val maxSize = bitrateSampling.maxSize
            // The object path is the user id followed by percent-encoded slashes, with alt=media
            // appended as the query.
            val firebaseStorageUrl = RemoteConfig.firebaseStorageUrl + SessionPrefs.getUserId() + "%2FbrsSampling%2FbrsOutboundFile.txt?alt=media"
            // These mutable holders let the allocator, the uploader and the consumers they create
            // share and update values across threads. success starts true, and only the allocator
            // clears it.
            val endTime = reflect.holders.LongRef()
            val fileSizeInKbps = reflect.holders.LongRef()
            val bitRate = reflect.holders.LongRef()
            val errMsg = reflect.holders.ObjectRef<String>()
            errMsg.value = ""
            uploadRate = 0.0
            val success = reflect.holders.BooleanRef()
            success.value = true
            val file = reflect.holders.ObjectRef<File?>()

            // The allocator catches every failure, so this Completable completes and BrsUploader
            // runs next on the main thread, reading success to decide whether to upload.
            Completable.fromAction(BrsFileAllocator(context, file,success,maxSize))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        BrsUploader(success, publishNetworkInfo, file, maxDuration, authDelegate,
                            firebaseStorageUrl, endTime, fileSizeInKbps, maxSize, bitRate,errMsg))
        }
        if (FeatureFlags.isBrsInboundEnabled && bitrateSampling.sampleInbound) {
            // startTs is taken before the API client is built and the request subscribed, so the
            // timing handed to DownloadBitRateConsumer includes that setup.
            val startTs = System.currentTimeMillis()
            val endTime = reflect.holders.LongRef()
            val fileSizeInKbps = reflect.holders.LongRef()
            val firstPacketTs = reflect.holders.LongRef()
            val errMsg = reflect.holders.ObjectRef<String>()
            errMsg.value = ""
            downloadRate = 0.0

            // Creates the shared factory on first use.
            if (ApiClientFactory.instance == null) {
                ApiClientFactory.instance = ApiClientFactory()
            }
            // The timeout argument is maxDuration in whole seconds, so 10500 gives 10.
            val observable = ApiClientFactory.instance!!
                .createStorageApi(maxDuration/1000, false, null)
                .downloadFile(imageUrl) // URL passed for request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            // Success goes to DownloadBitRateConsumer with the holders and startTs, and errors go
            // to NotFoundErrorConsumer; both report through publishNetworkInfo.
            val downloadObserver = ConsumerSingleObserver(
                            DownloadBitRateConsumer<ResponseBody>(endTime, fileSizeInKbps, firstPacketTs,startTs,errMsg,publishNetworkInfo),
                            NotFoundErrorConsumer<ResponseBody>(publishNetworkInfo))
            observable.subscribe(downloadObserver)
            // Keeps the running observer in the shared field, as the upload path does with
            // uploadSubscription.
            downloadSubscription = downloadObserver
        }
    }

    /**
     * Groups a sampling request with a mutable map of network results and the await and completion
     * flags.
     */
    data class BrsData(
        var brsRequest: BitrateSampling = BitrateSampling(),
        var networkInfo: MutableMap<String, Any> = mutableMapOf(),
        var await: Boolean = false, var isComplete: Boolean = false
    )

}
