package vkyc

import app.config.AnalyticsTracker
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * The background termination service's status call (VKYCBGTerminationService): logs success or
 * failure tagged as background; the response is not inspected.
 */
class VkycBgCallback : Callback {
    override fun onFailure(call: Call, e: IOException) = log("failure")

    override fun onResponse(call: Call, response: Response) = log("success")

    private fun log(label: String) {
        AnalyticsTracker.logEvent(
            category = "video_kyc",
            action = "vkyc_termination_service",
            label = label,
            attributes = mapOf("type" to "background"),
            reason = "status_api"
        )
    }
}
