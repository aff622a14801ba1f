/*
 * Gson-mapped settings for a bitrate sampling request: directions and latency to sample,
 * transaction id, waiting and caching flags, source, size cap, timer, request type and a callback
 * function name.
 */
package app.bitrate

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor; Gson then keeps maxSize
 * 32 and timer 5000 for keys absent from the JSON.
 */
data class BitrateSampling(
    @field:SerializedName("sampleOutbound")
    var sampleOutbound: Boolean = false,
    @field:SerializedName("sampleInbound")
    var sampleInbound: Boolean = false,
    @field:SerializedName("transactionId")
    var transactionId: String = "",
    @field:SerializedName("wait")
    var wait: Boolean = false,
    @field:SerializedName("cache")
    var cache: Boolean = false,
    @field:SerializedName("source")
    var source: String = "",
    @field:SerializedName("maxSize")
    var maxSize: Long = 32L,
    @field:SerializedName("timer")
    var timer: Long = 5000L,
    @field:SerializedName("jsCallbackFn")
    var jsCallbackFn: String = "",
    @field:SerializedName("requestType")
    var requestType: String = "",
    @field:SerializedName("sampleLatency")
    var sampleLatency: Boolean = false,
) {
    fun callbackName(): String = jsCallbackFn
}
