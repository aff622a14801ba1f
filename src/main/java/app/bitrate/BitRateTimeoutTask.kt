/*
 * Puts a time limit on bit rate sampling: when the timer fires, each direction still marked
 * running is cleared and reported to BitRateSamplingManager as a failed "412" timeout, download
 * before upload.
 */
package app.bitrate

import app.config.FeatureFlags
import java.util.TimerTask

class BitRateTimeoutTask : TimerTask() {
    override fun run() {
        // The consumers clear this flag when they finish, so a sample that already completed is
        // not reported again as a timeout.
        if (BitRateSamplingManager.inboundRunning) {
            BitRateSamplingManager.inboundRunning = false
            // The pending Rx subscription is disposed and dropped only while the reset flag is on,
            // so a late response no longer reaches the download consumer.
            if (FeatureFlags.isBrsResetEnabled()) {
                if (BitrateSampler.downloadSubscription != null && BitrateSampler.downloadSubscription?.isDisposed == false) {
                    BitrateSampler.downloadSubscription?.dispose()
                    BitrateSampler.downloadSubscription = null
                }
                BitRateSamplingManager.inboundRunning = false
            }
            BitRateSamplingManager.recordResult("412", "timeout", false, false)
        }
        if (BitRateSamplingManager.outboundRunning) {
            BitRateSamplingManager.outboundRunning = false
            if (FeatureFlags.isBrsResetEnabled()) {
                if (BitrateSampler.uploadSubscription != null && BitrateSampler.uploadSubscription?.isDisposed == false) {
                    BitrateSampler.uploadSubscription?.dispose()
                    BitrateSampler.uploadSubscription = null
                }
                BitRateSamplingManager.outboundRunning = false
            }
            BitRateSamplingManager.recordResult("412", "timeout", false, true)
        }
    }
}
