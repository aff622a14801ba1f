/*
 * Pairs a source string with a LocationInfo, serialized by Gson under the keys source and
 * geoLocation.
 */
package app.bitrate

import com.google.gson.annotations.SerializedName

data class LocationBaseModel(
    @field:SerializedName("source")
    private val source: String,
    @field:SerializedName("geoLocation")
    private val geoLocation: LocationInfo
)
