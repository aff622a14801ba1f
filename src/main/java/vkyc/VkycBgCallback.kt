package vkyc

import app.config.AnalyticsTracker
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * The callback of the status call that the background termination service sends when its task is
 * removed: VkycStatusCallback's event, tagged as background. Any HTTP status counts as success.
 */
class VkycBgCallback : Callback {
      override fun onFailure(call: Call, e: IOException) = report("failure")

      override fun onResponse(call: Call, response: Response) = report("success")

      private fun report(label: String) {
            AnalyticsTracker.logEvent(category = "video_kyc", action = "vkyc_termination_service", label = label,
                        attributes = mapOf("type" to "background"), reason = "status_api")
      }
}
