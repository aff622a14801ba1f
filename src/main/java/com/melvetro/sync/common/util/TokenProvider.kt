package com.melvetro.sync.common.util

import androidx.annotation.Keep

@Keep
object TokenProvider {
    /**
     * Volatile, so a token set on one thread is seen by readers on other threads.
     */
    @Volatile
    var token: String = ""
}
