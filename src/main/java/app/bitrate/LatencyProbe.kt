/*
 * Measures the time a reachability check on a host takes, on the calling thread. It stores the
 * result, along with start and end timestamps, in BitrateSampler and in SessionPrefs.
 */
package app.bitrate

import java.net.InetAddress
import java.net.URL

internal object LatencyProbe {
    // Stores -1 when the host is unreachable and -2 when the probe fails.
    fun run(host: URL, timeoutMs: Int) {
        // start is taken before the name lookup, so the value includes resolution time; a start of
        // 1000 and an end of 1045 give 45.
        val start = System.currentTimeMillis()
        BitrateSampler.latencyVal = try {
            val ok = InetAddress.getByName(host.host).isReachable(timeoutMs)
            if (ok) {
                val end = System.currentTimeMillis()
                BitrateSampler.latencyStartTs = start
                BitrateSampler.latencyEndTs = end
                end - start
            } else {
                BitrateSampler.latencyStartTs = 0L
                BitrateSampler.latencyEndTs = 0L
                -1
            }
        } catch (_: Throwable) {
            BitrateSampler.latencyStartTs = 0L
            BitrateSampler.latencyEndTs = 0L
            -2
        }
        // The safe calls mean nothing is persisted when prefs is null, although the in-memory
        // fields are still set.
        SessionPrefs.prefs?.edit()?.putLong("latencyVal", BitrateSampler.latencyVal)
            ?.putLong("latencyStartTs", BitrateSampler.latencyStartTs)
            ?.putLong("latencyEndTs", BitrateSampler.latencyEndTs)
            ?.apply()
    }
}
