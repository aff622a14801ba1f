/*
 * Loads per-event parameter rules from a remote config entry and answers which rule type applies
 * to a given event and parameter. loadRules parses the config JSON into rules and
 * processEventNames, and getMatchedRuleType reads rules afterwards, so it returns null for every
 * query until a load has added rules. Both methods return early while CrashReporter reports this
 * object as disabled, and report any escaping Throwable to it.
 */
package app.analytics3

import android.util.Log
import app.crashguard.CrashReporter
import app.sdkinfo.AppInfo
import app.settings.RolloutGate
import app.settings.SdkSession
import java.util.concurrent.CopyOnWriteArraySet
import org.json.JSONObject

object RestrictiveRules {
    private val TAG = RestrictiveRules::class.java.canonicalName
    var rulesLoaded = false

    /**
     * Filled only by loadRules, with one Rule per event whose JSON object has a restrictive_param
     * object. It is cleared at the start of each load.
     */
    private val rules: ArrayList<Rule> = ArrayList<Rule>()
    /**
     * Holds the names of events whose object has a process_event_name key, whether or not they
     * also produced a Rule.
     */
    val processEventNames: CopyOnWriteArraySet<String?> = CopyOnWriteArraySet<String?>()

    /**
     * Returns the value mapped to paramName in the first rule whose event name equals eventName
     * exactly. For example, a rule for purchase with the key email yields its email entry, while
     * purchase with phone, or an unknown event, yields null. Exceptions are logged and give null.
     */
    fun getMatchedRuleType(eventName: String?, paramName: String?): String? {
        if (CrashReporter.isDisabled(this)) {
            return null
        }
        try {
            try {
                // Work on a snapshot of rules
                val rulesSnapshot: ArrayList<Rule> = ArrayList(rules)

                for (rule in rulesSnapshot) {
                    if (rule == null) {
                        continue
                    }

                    if (eventName != rule.eventName) {
                        continue
                    }

                    val iterator = rule.restrictiveParams.keys.iterator()
                    while (iterator.hasNext()) {
                        val key = iterator.next()
                        if (paramName == key) {
                            return rule.restrictiveParams.get(key)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "getMatchedRuleType failed", e)
            }
            return null
        } catch (crashError: Throwable) {
            CrashReporter.report(this, crashError)
            return null
        }
    }

    fun loadRules() {
        if (CrashReporter.isDisabled(this)) return
        try {
            val json: JSONObject
            try {
                val gate = RolloutGate.getConfig(AppInfo.getRulesKey(), false)
                if (gate == null) {
                    return
                }

                val content = gate.body
                if (content.isNullOrEmpty()) {
                    return
                }

                json = JSONObject(content)
            } catch (_: Exception) {
                return
            }
            try {
                rules.clear()
            } catch (_: Exception) {
                return
            }
            try {
                processEventNames.clear()
                val i = json.keys()
                while (i.hasNext()) {
                    val eventName = i.next()
                    // A value that is not a JSON object throws here, which ends the load and keeps
                    // the rules added before it.
                    val eventObj = json.getJSONObject(eventName)
                    if (eventObj != null) {
                        val restrictiveParamObj = eventObj.optJSONObject("restrictive_param")
                        val rule = Rule(eventName, HashMap<String?, String?>())
                        if (restrictiveParamObj != null) {
                            rule.restrictiveParams = SdkSession.toStringMap(restrictiveParamObj)
                            rules.add(rule)
                        }
                        if (eventObj.has("process_event_name")) {
                            processEventNames.add(rule.eventName)
                        }
                    }
                }
            } catch (e: Exception) {
                return
            }
        } catch (crashError: Throwable) {
            CrashReporter.report(this, crashError)
        }
    }

    class Rule(val eventName: String, var restrictiveParams: MutableMap<String?, String?>)
}
