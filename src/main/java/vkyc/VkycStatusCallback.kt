/*
 * Reports the outcome of a status request to analytics with type foreground and reason status_api.
 * An IOException logs the label failure, and any delivered response logs success whatever its HTTP
 * code.
 */
package vkyc

import app.config.AnalyticsTracker
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class VkycStatusCallback : Callback {
      override fun onFailure(call: Call, e: IOException) {
            AnalyticsTracker.logEvent(
                        category = "video_kyc",
                        action = "vkyc_termination_service",
                        label = "failure",
                        attributes = mapOf("type" to "foreground"),
                        reason = "status_api"
            )
      }

      override fun onResponse(call: Call, response: Response) {
            // The body is never read, so the response is closed first to release its connection.
            response.close()
            AnalyticsTracker.logEvent(
                        category = "video_kyc",
                        action = "vkyc_termination_service",
                        label = "success",
                        attributes = mapOf("type" to "foreground"),
                        reason = "status_api"
            )
      }
}
