/*
 * Keeps the names of analytics events that a stored app config marks as deprecated, and removes
 * events with those names from outgoing batches. loadDeprecatedEvents parses the config JSON,
 * whose keys are event names, into two shared collections. deprecatedEventNames holds whole
 * deprecated events, and deprecatedEvents holds events where only some parameters are deprecated.
 * filterDeprecatedEvents reads only deprecatedEventNames, so it removes nothing until a load has
 * run and filterEnabled has been set to true.
 */
package app.analytics.events

import appevents.AnalyticsEvent
import appinfo.AppInfo
import crash.CrashReporter
import org.json.JSONArray
import org.json.JSONObject
import sdkcore.SdkSession
import sdkcore.SdkStorage

internal object DeprecatedEventFilter {

    /**
     * Starts false, and filterDeprecatedEvents leaves the list untouched while it stays false.
     */
    @JvmField
    var filterEnabled = false

    val deprecatedEvents = ArrayList<DeprecatedEvent>()

    val deprecatedEventNames = HashSet<String>()

    @JvmStatic
    fun filterDeprecatedEvents(events: ArrayList<AnalyticsEvent>) {
        if (CrashReporter.isObjectCrashing(DeprecatedEventFilter::class.java)) {
            return
        }
        try {
            if (!filterEnabled) return

            val iterator = events.iterator()
            while (iterator.hasNext()) {
                val record = iterator.next()
                // Matching is by exact name: a config key "old_purchase" with is_deprecated_event
                // true removes every event named "old_purchase" from the list in place.
                if (record.eventName in deprecatedEventNames) {
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that removing from the list mid-loop would raise.
                    iterator.remove()
                }
            }
        } catch (t: Throwable) {
            CrashReporter.handleException(DeprecatedEventFilter::class.java, t)
        }
    }

    @Synchronized
    fun loadDeprecatedEvents() {
        if (CrashReporter.isObjectCrashing(this)) {
            return
        }
        try {
            // With no stored config for this app id, the collections from the previous load are
            // kept.
            val response = SdkStorage.getConfig(AppInfo.getAppId(), false) ?: return
            val jsonString = response.json

            if (jsonString != null && jsonString.isNotEmpty()) {
                val eventsJson = JSONObject(jsonString)

                // Both deprecatedEvents and deprecatedEventNames are cleared before the rebuild.
                deprecatedEvents.clear()
                deprecatedEventNames.clear()

                for (key in eventsJson.keys()) {
                    // getJSONObject throws JSONException for a value that is not an object, and
                    // the catch below absorbs it after the keys before it were already added.
                    val eJSON = eventsJson.getJSONObject(key)
                    if (eJSON != null) {
                        // optBoolean gives false when the flag is missing, so such entries go to
                        // the parameter branch.
                        if (eJSON.optBoolean("is_deprecated_event")) {
                            deprecatedEventNames.add(key)
                        } else {
                            val deprecateParamsArr: JSONArray? = eJSON.optJSONArray("deprecated_param")
                            val deprecatedEvent = DeprecatedEvent(
                                key, ArrayList()
                            )
                            // An entry without a deprecated_param array still adds a
                            // DeprecatedEvent, with an empty parameter list.
                            deprecateParamsArr?.let {
                                deprecatedEvent.deprecatedParams = SdkSession.toStringList(it)
                            }
                            deprecatedEvents.add(deprecatedEvent)
                        }
                    }
                }
            }
        } catch (_: Exception) {
        } catch (t: Throwable) {
            CrashReporter.handleException(this, t)
        }
    }

    class DeprecatedEvent(val eventName: String, deprecateParams: ArrayList<String>) {
        var deprecatedParams: List<String> = deprecateParams
    }
}
