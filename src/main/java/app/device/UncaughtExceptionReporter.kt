/*
 * Passes every uncaught throwable to ErrorReporter's instance and ignores the thread.
 */
package app.device

import app.reporting.ErrorReporter

class UncaughtExceptionReporter : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(t: Thread, e: Throwable) {
        ErrorReporter.getInstance().report(e)
    }
}
