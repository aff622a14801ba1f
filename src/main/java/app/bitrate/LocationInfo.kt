package app.bitrate

import eh.b_2

/**
 * Coordinate and cell fields are strings defaulting to "0"; other text fields default to empty,
 * except appType and appVersion.
 */
data class LocationInfo(
    @field:b_2("isMock")
    var isMock: Boolean = false,
    @field:b_2("isLocationEnabled")
    var isLocationEnabled: String = "",
    @field:b_2("latitude")
    var latitude: String = "0",
    @field:b_2("longitude")
    var longitude: String = "0",
    @field:b_2("cellId")
    private val cellId: String = "0",
    @field:b_2("cellLac")
    private val cellLac: String = "0",
    @field:b_2("cellType")
    private val cellType: String = "",
    @field:b_2("s2CellId")
    private val s2CellId: String = "0",
    @field:b_2("s2CellLac")
    private val s2CellLac: String = "0",
    @field:b_2("s2CellType")
    private val s2CellType: String = "",
    @field:b_2("androidId")
    var androidId: String = "",
    @field:b_2("isLastLocation")
    var isLastLocation: String = "",
    @field:b_2("fpError")
    var fpError: String = "",
    @field:b_2("appType")
    private val appType: String = "android",
    @field:b_2("locationFetchTime")
    var locationFetchTime: String = "",
    @field:b_2("locationExpireAt")
    var locationExpireAt: Long = 0L,
    @field:b_2("locProvider")
    var locProvider: String = "",
    @field:b_2("timeout")
    private var timeout: Boolean = false,
    @field:b_2("appVersion")
    private val appVersion: String = "2.1.7"
) {

    /**
     * The only member that changes timeout; it sets true and nothing here sets it back.
     */
    fun markTimeout() {
        this.timeout = true
    }
}
