package app.device

import app.reporting.ErrorReporter

/** Records a caught throwable as a non-fatal report. */
fun loge(e: Throwable) {
    ErrorReporter.getInstance().recordException(e)
}
