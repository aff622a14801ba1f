/*
 * Holds one location reading, with cell, device and app details, as a Gson-serialized record. Each
 * @field:SerializedName fixes the JSON key on the backing field, so renaming a property does not
 * change the JSON. Gson reads fields by reflection, so the private vals are written out too. Unset
 * values default to "0" for coordinates and cell ids, "" for most other strings, and "android" for
 * appType.
 */
package app.bitrate

import com.google.gson.annotations.SerializedName

data class LocationInfo(
    @field:SerializedName("isMock")
    var isMock: Boolean = false,
    @field:SerializedName("isLocationEnabled")
    var isLocationEnabled: String = "",
    @field:SerializedName("latitude")
    var latitude: String = "0",
    @field:SerializedName("longitude")
    var longitude: String = "0",
    @field:SerializedName("cellId")
    private val cellId: String = "0",
    @field:SerializedName("cellLac")
    private val cellLac: String = "0",
    @field:SerializedName("cellType")
    private val cellType: String = "",
    @field:SerializedName("s2CellId")
    private val s2CellId: String = "0",
    @field:SerializedName("s2CellLac")
    private val s2CellLac: String = "0",
    @field:SerializedName("s2CellType")
    private val s2CellType: String = "",
    @field:SerializedName("androidId")
    var androidId: String = "",
    @field:SerializedName("isLastLocation")
    var isLastLocation: String = "",
    @field:SerializedName("fpError")
    var fpError: String = "",
    @field:SerializedName("appType")
    private val appType: String = "android",
    @field:SerializedName("locationFetchTime")
    var locationFetchTime: String = "",
    @field:SerializedName("locationExpireAt")
    var locationExpireAt: Long = 0L,
    @field:SerializedName("locProvider")
    var locProvider: String = "",
    @field:SerializedName("timeout")
    private var timeout: Boolean = false,
    @field:SerializedName("appVersion")
    private val appVersion: String = "2.1.7"
) {

    /**
     * Only sets timeout to true; nothing here clears it, and the change shows in the JSON as
     * timeout.
     */
    fun markTimeout() {
        this.timeout = true
    }

    /**
     * Same effect as markTimeout.
     */
    fun markTimedOut() = markTimeout()
}
