/*
 * Groups small factory and helper routines in one class that implements ObjectConstructor,
 * Converter and ValueProvider. As a Gson ObjectConstructor it gives a fresh empty LinkedHashMap on
 * each construct call. convert ignores its container and returns a new TokenCache. The companion
 * holds two preset instances, a mutable currentInstance, and static helpers for index mapping,
 * starting a thread, argument checks and building US-locale date formats.
 */
package app.util.factory

import com.google.android.gms.internal.measurement.sa_2
import com.google.gson.internal.ObjectConstructor
import components.ComponentContainer
import components.Converter
import threads.BlockThread
import tokens.TokenCache
import values.DefaultValues
import values.ValueProvider
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

internal class FactoryUtils : ObjectConstructor, Converter, ValueProvider {
    override fun provide(): Any? {
        val set: List<*> = DefaultValues.values
        return sa_2.b.zza().zzp()
    }

    override fun construct(): Any? {
        // LinkedHashMap keeps insertion order, so filled entries iterate in the order they were
        // read.
        return LinkedHashMap<Any, Any>()
    }

    override fun convert(container: ComponentContainer): Any {
        return TokenCache()
    }

    companion object {
        @JvmField
        val objectFactory: FactoryUtils = FactoryUtils()

        @JvmField
        val mapFactory: FactoryUtils = FactoryUtils()

        /**
         * Maps a zero-based index to its value 1..3; any other index yields 1.
         */
        fun findStyleValue(style: Int): Int {
            for (value in intArrayOf(1, 2, 3)) {
                if (value - 1 == style) {
                    return value
                }
            }

            return 1
        }

        fun runInBackground(callback: () -> Unit) {
            BlockThread(callback).start()
        }

        fun checkNonNegative(value: Int, name: String) {
            if (value < 0) {
                // Zero passes the check, and only values below zero throw.
                throw IllegalArgumentException("$name cannot be negative but was: $value")
            }
        }

        fun createDateFormat(dateStyle: Int, timeStyle: Int): SimpleDateFormat {
            var pattern = ""
            // Example: dateStyle MEDIUM with timeStyle SHORT gives "MMM d, yyyy h:mm a".
            pattern = when (dateStyle) {
                DateFormat.FULL -> "EEEE, MMMM d, yyyy"
                DateFormat.LONG -> "MMMM d, yyyy"
                DateFormat.MEDIUM -> "MMM d, yyyy"
                DateFormat.SHORT -> "M/d/yy"
                else -> throw IllegalArgumentException("Unknown DateFormat style: $dateStyle")
            }
            pattern += " "
            pattern += when (timeStyle) {
                // FULL and LONG share this time pattern, so the two styles differ only in their
                // date part.
                DateFormat.FULL, DateFormat.LONG -> "h:mm:ss a z"
                DateFormat.MEDIUM -> "h:mm:ss a"
                DateFormat.SHORT -> "h:mm a"
                else -> throw IllegalArgumentException("Unknown DateFormat style: $timeStyle")
            }

            // Locale.US keeps month and AM/PM names the same whatever the device locale is.
            return SimpleDateFormat(pattern, Locale.US)
        }

        @JvmField
        var currentInstance: FactoryUtils? = null
    }
}
