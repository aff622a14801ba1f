/*
 * Reads developer option settings into a map and may log them as an "android_settings" analytics
 * event. getDeveloperSettings records whether developer options are on, and adds the
 * always-finish-activities flag and process limit only when they are. reportDeveloperSettings
 * merges caller extras on top and decides whether to log; the two shorter overloads pass their
 * named arguments to it with override false.
 */
package app.device

import android.content.Context
import android.provider.Settings
import app.config.AnalyticsTracker

internal object DeveloperSettings {
    /**
     * Every failure is swallowed, so the map may be empty or partial but the call never throws.
     */
    fun getDeveloperSettings(context: Context): LinkedHashMap<String, Any> {
        val data = linkedMapOf<String, Any>()
        try {
            val isDeveloperOptionsEnabled = Settings.Global.getInt(
                context.contentResolver,
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0
            )
            data["isDeveloperOptionsEnabled"] = isDeveloperOptionsEnabled

            if (isDeveloperOptionsEnabled == 1) {
                val isAlwaysFinishActivitiesEnabled = Settings.Global.getInt(
                    context.contentResolver,
                    Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0
                )
                // Stays "" when the reflective lookup fails or the service is null.
                var processLimit = ""
                try {
                    // Reads the limit through ActivityManager.getService().getProcessLimit() by
                    // reflection.
                    Class.forName("android.app.ActivityManager").run {
                        getMethod("getService").let {
                            it.invoke(null)?.let { result ->
                                result.javaClass.getMethod("getProcessLimit").let { method ->
                                    processLimit = method?.invoke(result).toString()
                                }
                            }
                        }
                    }
                } catch (t: Throwable) {
                }
                data["isAlwaysFinishActivitiesEnabled"] = isAlwaysFinishActivitiesEnabled
                data["processLimit"] = processLimit
            }
        } catch (t: Throwable) {
        }

        return data
    }

    fun reportDeveloperSettings(
        context: Context,
        label: String,
        value1: String?,
        value2: String?,
        extra: Map<String, Any>?,
        override: Boolean
    ) {
        try {
            // Extras are put after the settings, so an extra with the same key, such as
            // isDeveloperOptionsEnabled, replaces the read value and changes the decision below.
            val settings = getDeveloperSettings(context).toMutableMap()
            extra?.also(settings::putAll)
            val isDeveloperOptionsEnabled = settings["isDeveloperOptionsEnabled"]

            // Logs when developer options are on and either activities are always finished or the
            // process limit is "0", or whenever override is true. Example: options on, finish flag
            // 0 and limit "4" log nothing.
            if (!(isDeveloperOptionsEnabled == 1 || override)) {
                return
            }

            val isAlwaysFinishActivitiesEnabled = settings["isAlwaysFinishActivitiesEnabled"]
            val processLimit = settings["processLimit"]

            if (isAlwaysFinishActivitiesEnabled == 1 || processLimit == "0" || override) {
                AnalyticsTracker.logEvent("android_settings", label, "", value1 = value1, value2 = value2, extra = settings)
            }
        } catch (t: Throwable) {
        }
    }

    inline fun reportDeveloperSettings(
        context: Context,
        label: String = "",
        value1: String? = null,
        value2: String? = null,
        extra: Map<String, Any>? = null
    ) = reportDeveloperSettings(context, label, value1, value2, extra, false)

    /**
     * A capture SDK's launch: logged under the operation as label, with the capture type and the
     * SDK's name as the two values and [metadata] merged into the settings.
     */
    fun reportDeveloperSettingsWithDefaults(
        ctx: Context,
        sdkName: String = "",
        captureType: String = "",
        operation: String = "",
        metadata: Map<String, Any>? = null
    ) = reportDeveloperSettings(ctx, operation, captureType, sdkName, metadata, false)
}
