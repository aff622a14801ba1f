package app.bitrate

/**
 * The bridge's name for the customer preferences holder.
 */
typealias CustomerPrefs = SharedPrefsHolder
