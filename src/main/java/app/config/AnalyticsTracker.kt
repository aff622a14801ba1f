package app.config

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.camera.core.impl.b2_2
import androidx.lifecycle.u_2
import app.bitrate.SessionPrefs
import com.google.firebase.analytics.FirebaseAnalytics
import config.ConfigService
import java.util.LinkedHashMap

object AnalyticsTracker {

 private var prefs: SharedPreferences? = null
 var defaultsName: String = ""
 private var appsFlyerId = ""
 private var clevertapId: String = ""
 private var analytics: FirebaseAnalytics? = null
 var configManager: ConfigService? = null
 val liveFlag = u_2<Boolean>()
 private var pendingKey = ""

 fun getConfigMap(document: String): Map<String, Any?> {
  val configManager = ConfigService.Holder.getInstance()
  // Returns an empty map when the document is absent or its data is not a map.
  val map=configManager.getDocument("config_android",document)?.data
  return map as? Map<String, Any?> ?: emptyMap()
 }

 @SuppressLint("MissingPermission")
 fun initAnalytics(context: Context) {
  // Created once; later calls keep the first instance.
  if (analytics == null) {
   analytics = FirebaseAnalytics.getInstance(context)
  }
 }

 fun logEvent(
  eventName: String,
  label: String,
  result: String,
  message: String? = null,
  path: String? = null,
  category: String? = null,
  code: String? = null,
  extras: Map<String, Any?>? = null
 ) {
  try {
   val map =
    linkedMapOf(
     Pair("action", eventName),
     Pair("label", label),
     Pair("result", result),
     Pair("time", System.currentTimeMillis().toString())
    )
   // Optional fields are added only when given, so absent ones never appear as "null".
   if (category != null) map["category"] = category
   if (message != null) map["message"] = message
   if (path != null) map["path"] = path
   if (code != null) map["code"] = code
   if (extras != null) {
    // Extras can overwrite the fixed keys such as label and time; null values become the string
    // "null".
    extras.keys.forEach { key -> map[key] = extras[key].toString() }
   }

   val cid: String = SessionPrefs.getUserId()
   sendEvent(eventName, cid, map)
  } catch (e: Throwable) {
   b2_2.f(e, "e", e)
  }
 }

 fun sendEvent(
  action: String,
  userId: String,
  params: LinkedHashMap<String, String>
 ) {
  val paramsBundle = Bundle()
  for(entry in params.entries) {
   paramsBundle.putString(entry.key,entry.value)
  }
  try {
   // Falls back to the customer id when no user id is known.
   when {
    // An empty user id falls back to the customer id; if both are empty, the analytics user id is
    // left as it was.
    userId.isNotEmpty() -> analytics?.setUserId(userId)
    else -> {
     val customerId = SessionPrefs.getCustomerId()
     if (customerId.isNotEmpty()) analytics?.setUserId(customerId)
    }
   }

   // These ids go on every event, as empty strings when unset.
   paramsBundle.putString("appsflyerId", appsFlyerId)
   paramsBundle.putString("clevertapId", clevertapId)
   analytics?.b(paramsBundle, action)
  } catch (e: Exception) {
  }
 }
}
