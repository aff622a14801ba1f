package app.config

import config.ConfigService
import java.util.LinkedHashMap

/**
 * Logs the results of config fetches as analytics events.
 */

 class FetchResultLogger : ConfigService.MapCallback {
 override fun onResult(map: LinkedHashMap<String, Any?>) {
  try {
   // A missing or non-string label or result becomes an empty string; the whole map also goes out
   // as extras.
   AnalyticsTracker.logEvent(
    "fs_fetch",
    label = map["label"] as? String ?: "",
    result = map["result"] as? String ?: "",
    extras = map
   )
  } catch (e: Throwable) {
   // Errors while logging are ignored.
  }
 }
}
