/*
 * Sends analytics events to Firebase Analytics and reads documents of the config_android
 * collection through ConfigService. Events flow from logEvent to logFields to sendEvent. logEvent
 * folds its many alternative argument names into three fixed fields plus one flat params map.
 * logFields turns everything into strings with a timestamp. sendEvent copies them into a Bundle,
 * sets the user id and logs the event. Until initAnalytics has run, analytics is null and the safe
 * calls in sendEvent drop every event without error.
 */
package app.config

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import app.device.loge
import androidx.lifecycle.MutableLiveData
import app.bitrate.SessionPrefs
import com.google.firebase.analytics.FirebaseAnalytics
import config.ConfigService
import java.util.LinkedHashMap

object AnalyticsTracker {

 var prefs: SharedPreferences? = null
 var defaultsName: String = ""
 /**
  * Added to every event bundle by sendEvent, and sent even when still empty.
  */
 var appsflyerId = ""
 /**
  * Added to every event bundle by sendEvent, and sent even when still empty.
  */
 var clevertapId: String = ""
 private var analytics: FirebaseAnalytics? = null
 var configManager: ConfigService? = null
 /**
  * RemoteConfigListener posts true here after the config_android fetch, whether it succeeds or
  * fails.
  */
 val liveFlag = MutableLiveData<Boolean>()
 var referralData = ""

 // Callers' other names for getConfigMap.
 fun getConfig(document: String): Map<String, Any?> = getConfigMap(document)

 fun getRemoteConfig(document: String): Map<String, Any?> = getConfigMap(document)

 /**
  * Uses the ConfigService.Holder singleton, not the configManager field, which the local val
  * shadows. Returns an empty map when the document is missing or its data is not a Map.
  */
 fun getConfigMap(document: String): Map<String, Any?> {
  val configManager = ConfigService.Holder.getInstance()
  val map=configManager.getDocument("config_android",document)?.data
  return map as? Map<String, Any?> ?: emptyMap()
 }

 /**
  * Only the first call creates the instance; later calls keep it even if given another context.
  */
 @SuppressLint("MissingPermission")
 fun initAnalytics(context: Context) {
  if (analytics == null) {
   analytics = FirebaseAnalytics.getInstance(context)
  }
 }

 /**
  * The first eight fields are positional. Callers name the first three fields in several ways:
  * type or eventType for category, action, eventName or label for flow, state, result or
  * eventAction for status; such a name is used only when the field itself is empty. Every other
  * named value goes into the event params: a map is merged, any other value is added under its
  * parameter's name.
  */
 fun logEvent(
  category: String = "",
  flow: String = "",
  status: String = "",
  message: Any? = null,
  path: String? = null,
  event: String? = null,
  code: Any? = null,
  extras: Map<String, Any?>? = null,
  type: String? = null,
  eventType: String? = null,
  action: String? = null,
  eventName: String? = null,
  label: String? = null,
  state: String? = null,
  result: String? = null,
  eventAction: String? = null,
  eventLabel: Any? = null,
  metadata: Any? = null,
  properties: Any? = null,
  params: Any? = null,
  attributes: Any? = null,
  analyticsExtras: Any? = null,
  extraParams: Any? = null,
  payload: Any? = null,
  data: Any? = null,
  extra: Any? = null,
  screen: Any? = null,
  source: Any? = null,
  tag: Any? = null,
  image: Any? = null,
  reason: Any? = null,
  ownerName: Any? = null,
  stage: Any? = null,
  group: Any? = null,
  errorDetail: Any? = null,
  value1: Any? = null,
  value2: Any? = null,
  param1: Any? = null,
  responseCode: Any? = null
 ) {
  // Each field falls back through its aliases in order, e.g. category "" and type "login" gives
  // name "login". The type is then left out of the params by the takeIf checks below.
  val name = category.ifEmpty { type ?: eventType ?: "" }
  val labelValue = flow.ifEmpty { action ?: eventName ?: label ?: "" }
  val resultValue = status.ifEmpty { state ?: result ?: eventAction ?: "" }
  // A name that stood in for an empty field is not repeated in the params.
  val named = linkedMapOf<String, Any?>(
   "type" to type.takeIf { category.isNotEmpty() },
   "eventType" to eventType.takeIf { category.isNotEmpty() || type != null },
   "action" to action.takeIf { flow.isNotEmpty() },
   "eventName" to eventName.takeIf { flow.isNotEmpty() || action != null },
   "label" to label.takeIf { flow.isNotEmpty() || action != null || eventName != null },
   "state" to state.takeIf { status.isNotEmpty() },
   "result" to result.takeIf { status.isNotEmpty() || state != null },
   "eventAction" to eventAction.takeIf { status.isNotEmpty() || state != null || result != null },
   "eventLabel" to eventLabel, "screen" to screen, "source" to source, "tag" to tag, "image" to image,
   "reason" to reason, "ownerName" to ownerName, "stage" to stage, "group" to group,
   "errorDetail" to errorDetail, "value1" to value1, "value2" to value2, "param1" to param1,
   "responseCode" to responseCode
  )
  // Sources are written in order: extras, then the bag arguments, then the named values. A later
  // write replaces an earlier one with the same key, so screen = "b" beats extras["screen"] = "a".
  val allExtras = LinkedHashMap<String, Any?>()
  extras?.let { allExtras.putAll(it) }
  for ((key, value) in listOf("metadata" to metadata, "properties" to properties, "params" to params,
   "attributes" to attributes, "analyticsExtras" to analyticsExtras, "extraParams" to extraParams,
   "payload" to payload, "data" to data, "extra" to extra)) {
   // Null is skipped. A map's entries are flattened with toString keys. Any other value is stored
   // under its parameter's name.
   when (value) {
    null -> {}
    is Map<*, *> -> value.forEach { (k, v) -> allExtras[k.toString()] = v }
    else -> allExtras[key] = value
   }
  }
  // Null named values are skipped here, so they never erase a key set earlier.
  named.forEach { (key, value) -> if (value != null) allExtras[key] = value }
  // The event argument lands in logFields' category slot. An empty params map is passed as null.
  logFields(name, labelValue, resultValue, message?.toString(), path, event, code?.toString(),
   allExtras.takeIf { it.isNotEmpty() })
 }

 /**
  * Values are stored as strings. The timestamp is epoch milliseconds, and a null extras value
  * becomes the text "null". Extras are written last, so an extras key such as "time" or "action"
  * replaces the fixed field.
  */
 private fun logFields(
  eventName: String,
  label: String,
  result: String,
  message: String?,
  path: String?,
  category: String?,
  code: String?,
  extras: Map<String, Any?>?
 ) {
  try {
   val map =
    linkedMapOf(
     Pair("action", eventName),
     Pair("label", label),
     Pair("result", result),
     Pair("time", System.currentTimeMillis().toString())
    )
   if (category != null) map["category"] = category
   if (message != null) map["message"] = message
   if (path != null) map["path"] = path
   if (code != null) map["code"] = code
   if (extras != null) {
    extras.keys.forEach { key -> map[key] = extras[key].toString() }
   }

   val cid: String = SessionPrefs.getUserId()
   sendEvent(eventName, cid, map)
  } catch (e: Throwable) {
   // Any failure here, including one from SessionPrefs, is logged and swallowed so callers never
   // see it.
   loge(e)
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
    // When both ids are empty, setUserId is not called at all.
    userId.isNotEmpty() -> analytics?.setUserId(userId)
    else -> {
     val customerId = SessionPrefs.getCustomerId()
     if (customerId.isNotEmpty()) analytics?.setUserId(customerId)
    }
   }

   // Written after the params, so these two keys replace any params with the same name.
   paramsBundle.putString("appsflyerId", appsflyerId)
   paramsBundle.putString("clevertapId", clevertapId)
   analytics?.logEvent(action, paramsBundle)
  } catch (e: Exception) {
  }
 }
}
