package app.bitrate

import eh.b_2

/**
 * Each annotation's serialized name equals its property name; keep them in sync when renaming a
 * property.
 */
data class BitrateSampling(
    @field:b_2("sampleOutbound")
    var sampleOutbound: Boolean = false,
    @field:b_2("sampleInbound")
    var sampleInbound: Boolean = false,
    @field:b_2("transactionId")
    var transactionId: String = "",
    @field:b_2("wait")
    var wait: Boolean = false,
    @field:b_2("cache")
    var cache: Boolean = false,
    @field:b_2("source")
    var source: String = "",
    @field:b_2("maxSize")
    var maxSize: Long = 32L,
    @field:b_2("timer")
    var timer: Long = 5000L,
    @field:b_2("jsCallbackFn")
    var jsCallbackFn: String = "",
    @field:b_2("requestType")
    var requestType: String = "",
    @field:b_2("sampleLatency")
    var sampleLatency: Boolean = false,
)
