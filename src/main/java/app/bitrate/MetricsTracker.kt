package app.bitrate

/**
 * The page-load trace callers' name for PerfTracer.
 */
typealias MetricsTracker = PerfTracer
