/*
 * Starts or stops the termination services based on the location-service flag. When the flag is
 * true, one service is started if neither is running; when it is false, whichever service is
 * running is stopped. Running state is read from each service class's serviceRunning flag, and the
 * instance methods delegate to the companion.
 */
package vkyc

import android.content.Context
import android.content.Intent
import app.device.loge
import com.caltevex.android.helper.vkyc.VKYCBGTerminationService
import com.caltevex.android.helper.vkyc.VKYCFGTerminationService
import com.caltevex.android.webview.WebViewActivity
import app.config.AnalyticsTracker
import app.config.RemoteConfig
import app.background.MultiTaskRunnable2
import app.bitrate.ThreadUtil

class VkycServiceController {
      companion object{
            @JvmField
            @Volatile
            var instance: VkycServiceController? = null

            @JvmStatic
            fun isRunning(): Boolean = VKYCFGTerminationService.serviceRunning || VKYCBGTerminationService.serviceRunning

            @JvmStatic
            fun updateService(context: Context, url: String, isLocationServiceOn: Boolean) {
                  if (isLocationServiceOn) {
                        try {
                              if (!isRunning()) {
                                    AnalyticsTracker.logEvent("video_kyc", "vkyc_termination_service", "", reason = "start_invoked")
                                    ThreadUtil.doAsyncWithCallback(PowerSaveModeCheck(context), null)
                                    // The start path requires the context to be a WebViewActivity.
                                    // Any other context throws ClassCastException after
                                    // start_invoked is logged and the power-save check is queued,
                                    // and nothing is started.
                                    val activity = context as WebViewActivity
                                    // the foreground variant is only used while the web view is resumed
                                    val isForeground = RemoteConfig.isForegroundServiceEnabled() && activity.lifecycleState == "resume"
                                    // The foreground path posts MultiTaskRunnable2 with code 7,
                                    // the context and the url to the UI thread. The background
                                    // path starts VKYCBGTerminationService directly, with the url
                                    // and the remote sleep time as extras.
                                    when {
                                          isForeground -> activity.runOnUiThread(MultiTaskRunnable2(7, context, url))
                                          !isForeground -> {
                                                val intent = Intent(context, VKYCBGTerminationService::class.java)
                                                intent.putExtra("url", url)
                                                intent.putExtra("sleepTime", RemoteConfig.getTerminationSleepTime())
                                                context.startService(intent)
                                          }
                                    }
                              }
                        } catch (e: Throwable) {
                              loge(e)
                        }
                  } else {
                        try {
                              if (!isLocationServiceOn && isRunning()) {
                                    AnalyticsTracker.logEvent("video_kyc", "vkyc_termination_service", "", reason = "stop_invoked")
                                    // Each service is stopped only if its own flag is set, so both
                                    // are stopped when both report running.
                                    if (VKYCFGTerminationService.serviceRunning) context.stopService(Intent(context, VKYCFGTerminationService::class.java))
                                    if (VKYCBGTerminationService.serviceRunning) context.stopService(Intent(context, VKYCBGTerminationService::class.java))
                              }
                        } catch (e: Throwable) {
                              loge(e)
                        }
                  }
            }

      }

      // The bridge calls these on the shared instance.
      fun isServiceRunning(): Boolean = isRunning()

      /**
       * The register flag becomes isLocationServiceOn, so false means stop.
       */
      fun registerService(context: Context, url: String, register: Boolean) = updateService(context, url, register)
}
