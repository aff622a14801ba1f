/*
 * Carries attribution and device identifiers read from JSON, and exposes them through alias
 * getters and through ordered maps for callers that want key-value pairs.
 */
package auth

import com.google.gson.annotations.SerializedName

data class Analytics(
    @SerializedName("appsflyerId") val appsflyerId: String? = null,
    @SerializedName("cleverTapId") val cleverTapId: String? = null,
    @SerializedName("gaid") val gaid: String? = null,
    @SerializedName("mediaSource") val mediaSource: String = "",
    @SerializedName("firebaseInstanceId") val firebaseInstanceId: String = ""
) {
    // The bridge's names for three of the ids.
    val clevertapId: String? get() = cleverTapId
    val advertisingId: String? get() = gaid
    /**
     * Returns mediaSource, so this is an empty string when that key was absent.
     */
    val deviceId: String get() = mediaSource

    /**
     * Copies toMap into a map typed Any?, with the same five keys in the same order.
     */
    fun toAttributionMap(): LinkedHashMap<String, Any?> = LinkedHashMap(toMap())

    /**
     * Keys equal the serialized names and keep declaration order.
     */
    fun toMap(): LinkedHashMap<String, String?> = linkedMapOf(
        "appsflyerId" to appsflyerId,
        "cleverTapId" to cleverTapId,
        "gaid" to gaid,
        "mediaSource" to mediaSource,
        "firebaseInstanceId" to firebaseInstanceId
    )
}
