package app.reporting

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Non-fatal error reports, sent through Firebase Crashlytics.
 */
class ErrorReporter private constructor(private val crashlytics: FirebaseCrashlytics) {

    fun recordException(throwable: Throwable) {
        crashlytics.recordException(throwable)
    }

    fun report(throwable: Throwable) = recordException(throwable)

    fun reportError(throwable: Throwable) = recordException(throwable)

    fun throwableError(throwable: Throwable) = recordException(throwable)

    fun recordError(throwable: Throwable) = recordException(throwable)

    fun setUserId(userId: String) {
        crashlytics.setUserId(userId)
    }

    companion object {
        @JvmStatic
        fun getInstance(): ErrorReporter = ErrorReporter(FirebaseCrashlytics.getInstance())

        @JvmStatic
        fun instance(): ErrorReporter = getInstance()
    }
}
