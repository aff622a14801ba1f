/*
 * Converts between epoch milliseconds and UTC timestamps whose offset carries a colon, as in
 * +00:00.
 */
package app.bitrate

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtils {
    fun parseUtcTime(utcTime: String): Long {
        return if (utcTime.isEmpty()) 0
        else try {
            // Removes the colon at index 22 so the Z pattern can parse the offset; short or
            // malformed input returns 0.
            val formatted = utcTime.substring(0, 22) + utcTime.substring(23)
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH)
            formatter.timeZone = TimeZone.getTimeZone("UTC")
            formatter.parse(formatted)?.time ?: 0
        } catch (_: Throwable) {
            0
        }
    }

    fun formatUtcTime(timeMillis: Long): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH)
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        val formatted = formatter.format(Date(timeMillis))
        // The Z pattern prints +0000; inserting a colon after index 22 yields +00:00.
        return formatted.substring(0, 22) + ":" + formatted.substring(22)
    }
}
