/*
 * Logger holds one process-wide log level and sends messages to Android's Log under a tag prefixed
 * with the SyncConstants class name. setLoggerLevel turns the level into cumulative flags: FULL
 * implies BODY, and BODY implies BASIC. Every message method writes only when isLevelBasic is set,
 * so BASIC, BODY and FULL log the same here. NetworkClient reads these flags when it builds its
 * HTTP client, so the level should be set before that client is first created.
 */
package com.melvetro.sync.common.log

import android.util.Log

import androidx.annotation.Keep

import com.melvetro.sync.common.SyncConstants

@Keep
object Logger {
    /**
     * Resolves to "SyncConstants", so the tag "Retrofit" is logged as "SyncConstants :: Retrofit".
     */
    private val logger_prefix = SyncConstants::class.java.kotlin.simpleName
    private var logger_level: SyncConstants.LOG = SyncConstants.LOG.NONE
    /**
     * All flags start false until setLoggerLevel runs, so nothing is logged before then, and
     * isLevelNone reads false even though the stored level is NONE.
     */
    var isLevelNone = false
    var isLevelBasic = false
    var isLevelBody = false
    var isLevelFull = false

    /**
     * Each flag line reads the one before it, so their order matters; for BODY this gives
     * isLevelFull false, isLevelBody true, isLevelBasic true and isLevelNone false.
     */
    fun setLoggerLevel(log_level: SyncConstants.LOG) {
        logger_level = log_level
        isLevelFull = logger_level == SyncConstants.LOG.FULL
        isLevelBody = (isLevelFull || logger_level == SyncConstants.LOG.BODY)
        isLevelBasic = (isLevelBody || logger_level == SyncConstants.LOG.BASIC)
        isLevelNone = logger_level == SyncConstants.LOG.NONE
    }

    fun logDebug(tag: String, message: String?, e: Throwable) {
        if (isLevelBasic) Log.d("$logger_prefix :: $tag", message, e)
    }

    fun logDebug(tag: String, message: String?) {
        // The template turns a null message into the text "null", while the Throwable overloads
        // pass the message on unchanged.
        if (isLevelBasic) Log.d("$logger_prefix :: $tag", "$message")
    }

    fun logError(tag: String, message: String?, e: Throwable) {
        if (isLevelBasic) Log.e("$logger_prefix :: $tag", message, e)
    }

    fun logError(tag: String, message: String?) {
        if (isLevelBasic) Log.e("$logger_prefix :: $tag", "$message")
    }

    fun logInfo(tag: String, message: String?, e: Throwable) {
        if (isLevelBasic) Log.i("$logger_prefix :: $tag", message, e)
    }

    fun logInfo(tag: String, message: String?) {
        if (isLevelBasic) Log.i("$logger_prefix :: $tag", "$message")
    }

    fun logStackTrace(e: Exception) {
        // Prints to standard error rather than through Log, so the output has no tag prefix.
        if (isLevelBasic) e.printStackTrace()
    }

    fun logVerbose(tag: String, message: String?, e: Throwable) {
        if (isLevelBasic) Log.v("$logger_prefix :: $tag", message, e)
    }

    fun logVerbose(tag: String, message: String?) {
        if (isLevelBasic) Log.v("$logger_prefix :: $tag", "$message")
    }

    fun logWarning(tag: String, message: String?, e: Throwable) {
        if (isLevelBasic) Log.w("$logger_prefix :: $tag", message, e)
    }

    fun logWarning(tag: String, message: String?) {
        if (isLevelBasic) Log.w("$logger_prefix :: $tag", "$message")
    }
}
