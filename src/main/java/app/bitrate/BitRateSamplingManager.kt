package app.bitrate

import app.device.loge
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.config.FeatureFlags
import app.config.InterceptorProvider
import java.util.Timer

/**
 * Runs one bitrate sampling (BRS) request at a time: starts the directions the request and the
 * flags allow, collects each direction's result code, and publishes the finished BrsData, with
 * the network info, to stateLiveData.
 */
object BitRateSamplingManager {
    @Volatile var inboundRunning = false
    @Volatile var outboundRunning = false

    /** True from startSampling until the result is published or reset. */
    @Volatile var isFetching = false
        private set

    val isSampling: Boolean
        get() = inboundRunning || outboundRunning

    val stateLiveData = MutableLiveData<BitrateSampler.BrsData?>()

    private var current: BitrateSampler.BrsData? = null
    private var appContext: Context? = null
    private var timeoutTimer: Timer? = null

    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }

    fun shouldSample(request: BitrateSampling): Boolean =
        FeatureFlags.isBitrateSamplingEnabled() &&
            (request.sampleInbound || request.sampleOutbound || request.sampleLatency)

    /**
     * With await set, the published result waits until the page's permissions are granted (see
     * PermissionDataBuilder). Without sampling, the network info is published at once.
     */
    fun startSampling(context: Context, await: Boolean, request: BitrateSampling, authDelegate: InterceptorProvider) {
        reset()
        val data = BitrateSampler.BrsData(brsRequest = request, await = await)
        current = data
        appContext = context.applicationContext
        isFetching = true
        if (!shouldSample(request)) {
            finish()
            return
        }
        inboundRunning = request.sampleInbound && FeatureFlags.isBrsInboundEnabled
        outboundRunning = request.sampleOutbound && FeatureFlags.isBrsOutboundEnabled
        val timeout = maxOf(request.timer, FeatureFlags.brsApiTimeout)
        timeoutTimer = Timer("BrsTimeout", true).also { it.schedule(BitRateTimeoutTask(), timeout) }
        try {
            BitrateSampler.runSampling(
                context, FeatureFlags.getBrsFileSize("brsFileSize_" + request.maxSize), request,
                request.timer, authDelegate, BitRateResultAdapter(this)
            )
        } catch (t: Throwable) {
            loge(t)
            inboundRunning = false
            outboundRunning = false
        }
        if (!isSampling) finish()
    }

    /**
     * One direction's outcome: 200 ok, 202 failure, 404 error, 412 timeout. The result is
     * published once no direction is running.
     */
    fun recordResult(code: String, message: String, success: Boolean, isUpload: Boolean) {
        val data = current ?: return
        val prefix = if (isUpload) "outbound" else "inbound"
        synchronized(data) {
            data.networkInfo[prefix + "Status"] = code
            data.networkInfo[prefix + "Success"] = success
            if (message.isNotEmpty()) data.networkInfo[prefix + "Message"] = message
        }
        if (!isSampling) finish()
    }

    /** The connection and the last sampled rates and latency saved in SessionPrefs. */
    @Suppress("DEPRECATION")
    fun getNetworkInfo(context: Context): MutableMap<String, Any> {
        val info = LinkedHashMap<String, Any>()
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val network = manager?.activeNetworkInfo
        info["isConnected"] = network?.isConnected == true
        info["networkType"] = when (network?.type) {
            null -> "none"
            ConnectivityManager.TYPE_WIFI -> "wifi"
            ConnectivityManager.TYPE_MOBILE -> "cellular"
            else -> "other"
        }
        for (key in listOf(
            "lastBitRate", "lastBitRateTimeTaken", "lastBitRateTimeStamp",
            "lastUploadBitRate", "lastUploadBitRateTimeTaken", "lastUploadBitRateTimeStamp",
            "latencyVal", "latencyStartTs", "latencyEndTs"
        )) {
            info[key] = SessionPrefs.getLongPref(key)
        }
        return info
    }

    /** Drops the running request; a fresh, incomplete state replaces the published one. */
    fun reset() {
        timeoutTimer?.cancel()
        timeoutTimer = null
        inboundRunning = false
        outboundRunning = false
        isFetching = false
        current = null
        publish(BitrateSampler.BrsData())
    }

    private fun finish() {
        val data = current ?: return
        synchronized(data) {
            if (data.isComplete) return
            timeoutTimer?.cancel()
            timeoutTimer = null
            appContext?.let { data.networkInfo.putAll(getNetworkInfo(it)) }
            data.isComplete = true
        }
        isFetching = false
        publish(data)
    }

    private fun publish(data: BitrateSampler.BrsData) {
        if (Looper.myLooper() == Looper.getMainLooper()) stateLiveData.value = data else stateLiveData.postValue(data)
    }
}
