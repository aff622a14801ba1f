package app.bitrate

import eh.b_2

/**
 * Both fields are private and set only through the constructor.
 */
data class LocationBaseModel(
    @field:b_2("source")
    private val source: String,
    @field:b_2("geoLocation")
    private val geoLocation: LocationInfo
)
