/*
 * Groups sync constants into nested objects reached through the class name; the private
 * constructor allows no instances.
 */
package com.melvetro.sync.common

import androidx.annotation.Keep

@Keep
class SyncConstants private constructor() {

    @Keep
    enum class LOG {
        NONE, BASIC, BODY, FULL
    }

    @Keep
    object SYNC {
        const val SMS = 2
        const val APPS = 3
        const val TELEPHONY = 5
    }

    @Keep
    object TIME {
        const val UTC = "time_utc"
        const val IST = "time_iso"
    }

    @Keep
    object SMS {
        const val FILTER_LEVEL_0 = 0
        const val FILTER_LEVEL_1 = 1
        const val FILTER_LEVEL_2 = 2
    }

    @Keep
    object TRIGGER {
        const val SOFT = "soft"
        const val HARD = "hard"
    }

    @Keep
    object RETRY {
        /**
         * These are two separate limits with the same value, so either can change without the
         * other.
         */
        const val MAX_LIMIT = 3
        const val MAX_API_LIMIT = 3
        const val API_RETRY_DELAY_IN_SECS = 31
    }

    @Keep
    object CONSTRAINTS {
        const val BACKOFF_POLICY = "exponential"
        const val BACKOFF_DELAY_IN_SECS = 90
    }

}
