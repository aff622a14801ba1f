/*
 * Saves the background service's apiUrl to vkycApiUrl when it is not blank, and its sleepTime to
 * vkycSleepTime when it is nonzero.
 */
package vkyc

import com.caltevex.android.helper.vkyc.VKYCBGTerminationService
import app.bitrate.SessionPrefs

object VkycBgConfigSaver : () -> Unit{
    override fun invoke() {
        if (!VKYCBGTerminationService.apiUrl.isBlank()) {
            SessionPrefs.putStringPref("vkycApiUrl", VKYCBGTerminationService.apiUrl)
        }
        if (VKYCBGTerminationService.sleepTime != 0L) {
            SessionPrefs.preferences?.edit()?.putLong("vkycSleepTime", VKYCBGTerminationService.sleepTime)?.apply()
        }
    }
}
