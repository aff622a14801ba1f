package com.melvetro.sync.common.util

import androidx.annotation.Keep
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Utility class for handling Time states
 */
@Keep
internal object DateUtils {

    /**
     * Defaults to "time_utc". parseDate recognises only "time_iso" and "time_utc" and returns 0
     * for any other value. This is shared state, so setTimeZone changes it for every caller in the
     * process.
     */
    private var ZONE = "time_utc"

    /**
     * Get Current Time Stamp
     * @return currentTimeStamp
     */
    val currentTimeStamp: Long
        get() = Calendar.getInstance().timeInMillis

    /**
     * This function returns the Current Time Stamp
     * @return the Formatted time.
     */
    val currentTimeStampSimpleFormat: String
        get() = if (ZONE == "time_iso")
            isoFromDate(Calendar.getInstance())
        else
            utcFromDate(Calendar.getInstance())

    /**
     * This function returns the Formatted Time Stamp
     * @param [milliSeconds] -epoch millis
     * @return the Formatted time.
     */
    fun getTimeStampSimpleFormat(milliSeconds: Long): String {
        return if (ZONE == "time_iso")
            isoFromDate(milliSeconds)
        else
            utcFromDate(milliSeconds)

    }

    /**
     * This function returns the time stamp of 12 hours ago
     * @return epoch millis
     */
    val timestamp12hrsAgo: Long
        get() {
            val cal = Calendar.getInstance()
            // Subtracting from HOUR_OF_DAY rolls the date back when needed, so 12 hours before
            // 08:00 is 20:00 on the previous day.
            cal.add(Calendar.HOUR_OF_DAY, -12)
            return cal.timeInMillis
        }


    fun getTimestampAgo(hours: Int): Long {
        val cal = Calendar.getInstance()
        // A negative value moves the result forward in time, and 0 returns the current time.
        cal.add(Calendar.HOUR_OF_DAY, -hours)
        return cal.timeInMillis
    }

    /**
     * Converts milli seconds to ISO Data format
     * @param millis epoch millis
     * @return [ISO Date string format]: yyyy-MM-dd'T'HH:mm:ssZ
     */

    fun isoFromDate(millis: Long): String {
        // Formats in the device's default time zone, unlike utcFromDate, which forces UTC.
        val s = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(Date(millis))
        // The "Z" field gives an offset such as "+0530". With a four-digit year, the first 22
        // characters end at "+05", so inserting ":" gives "+05:30". A year with more or fewer
        // digits would shift this split.
        return s.substring(0, 22) + ":" + s.substring(22)
    }

    /**
     * This function will parse the provided date time string to timestamp
     * according to the zone set by [setTimeZone]
     * @param [dateTime] - Stringified date time
     * @return epoch millis, or 0 if it can't be parsed.
     */
    fun parseDate(dateTime: String?): Long {
        // Null and empty input return 0 without being parsed.
        if (dateTime.isNullOrEmpty()) {
            return 0
        }
        return if (ZONE == "time_iso") parseISO(dateTime)
        else if (ZONE == "time_utc") parseUTC(dateTime)
        else 0
    }


    /**
     * To parse ISO Date string to epoch millis
     * @param isoFormattedDate - ISO Date string format
     * @return epoch millis
     */
    fun parseISO(isoFormattedDate: String): Long {
        val format: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH)
        format.timeZone = TimeZone.getTimeZone("IST")
        try {
            val date: Date = format.parse(isoFormattedDate)
            return date.time
        } catch (e: Exception) {
        }
        // Any exception during parsing also yields 0, the same value returned for null or empty
        // input, so callers cannot tell the two cases apart.
        return 0
    }

    /**
     * To parse UTC Date string to epoch millis
     * @param utcFormattedDate - UTC Date string format
     * @return epoch millis
     */
    fun parseUTC(utcFormattedDate: String): Long {
        val format: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH)
        format.timeZone = TimeZone.getTimeZone("UTC")
        try {
            val date: Date = format.parse(utcFormattedDate)
            return date.time
        } catch (e: Exception) {
        }
        return 0
    }

    /**
     * Converts milli seconds to UTC Data format
     * @param millis epoch millis
     * @return [UTC Date string format]: yyyy-MM-dd'T'HH:mm:ss+00:00
     */
    fun utcFromDate(millis: Long): String {
        val format: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH)
        format.timeZone = TimeZone.getTimeZone("UTC")
        val s = format.format(Date(millis))
        // Under UTC the offset is "+0000", which this split turns into "+00:00".
        return s.substring(0, 22) + ":" + s.substring(22)
    }

    // Calender Obj utils
    /**
     * Converts a [Calendar] to ISO Data format
     * @param cal [Calendar] obj
     * @return [ISO Date string format]: yyyy-MM-dd'T'HH:mm:ssZ
     */
    fun isoFromDate(cal: Calendar): String {
        val s = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(cal.time)
        return s.substring(0, 22) + ":" + s.substring(22)
    }

    /**
     * Converts a [Calendar] to UTC Data format
     * @param cal [Calendar] obj
     * @return [UTC Date string format]: yyyy-MM-dd'T'HH:mm:ss+00:00
     */
    fun utcFromDate(cal: Calendar): String {
        val format: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH)
        format.timeZone = TimeZone.getTimeZone("UTC")
        val s = format.format(cal.time)
        return s.substring(0, 22) + ":" + s.substring(22)
    }

    /**
     * Set this function before any date related operation to specify the type of
     * time zone which will support converting the string to milliseconds &
     *  format milliseconds into formattedDate representation.
     * @param [timeZone]- It can be utc or iso zoning type;
     */
    fun setTimeZone(timeZone: String) {
        ZONE = timeZone
    }
}
