package vkyc

import app.config.AnalyticsTracker
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * The background service's status call: the same event as VkycStatusCallback, tagged as
 * background. Any HTTP status counts as success.
 */
class VkycBgCallback : Callback {
      override fun onFailure(call: Call, e: IOException) = log("failure")

      override fun onResponse(call: Call, response: Response) = response.use { log("success") }

      private fun log(outcome: String) {
            AnalyticsTracker.logEvent(
                        category = "video_kyc",
                        action = "vkyc_termination_service",
                        label = outcome,
                        attributes = mapOf("type" to "background"),
                        reason = "status_api"
            )
      }
}
