/*
 * Saves the foreground service's apiUrl and sleepTime under the same keys the background saver
 * uses, so whichever saver runs last wins.
 */
package vkyc

import com.caltevex.android.helper.vkyc.VKYCFGTerminationService
import app.bitrate.SessionPrefs

object VkycFgConfigSaver : () -> Unit{
    override fun invoke() {
        if (!VKYCFGTerminationService.apiUrl.isBlank()) {
            SessionPrefs.putStringPref("vkycApiUrl", VKYCFGTerminationService.apiUrl)
        }
        if (VKYCFGTerminationService.sleepTime != 0L) {
            SessionPrefs.preferences?.edit()?.putLong("vkycSleepTime", VKYCFGTerminationService.sleepTime)?.apply()
        }
    }
}
