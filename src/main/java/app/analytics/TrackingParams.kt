/*
 * One shared, mutable list of parameter key names; changes made by any caller are seen by all.
 */
package app.analytics

object TrackingParams {
    val params: ArrayList<String> = arrayListOf(
        "", "click_id",
        "af_sub4", "",
        "loc_physical_ms", "loginToken",
        "imei", "af_chrome_lp",
        "country", "countryId",
        "", "advertising_id",
    )
}
