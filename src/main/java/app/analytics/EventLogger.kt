/*
 * Sends one analytics event to CleverTap, AppsFlyer, Firebase and Facebook, and after login copies
 * the CleverTap id into a Firebase user property. logEvent turns the event's action into a
 * lowercase name and resolves the customer and device ids. It then visits each provider in turn,
 * skipping CleverTap and AppsFlyer when the name is on a blocklist built from built-in names and
 * remote config. Each provider's send sits in its own try block, so a failure at one provider does
 * not stop the later ones. The object keeps state across calls (the Firebase handle, the optional
 * Facebook logger, the pending login timer and the cached Android id), and the Firebase handle
 * must be assigned before any Firebase-enabled call.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import android.provider.Settings
import app.device.loge
import com.clevertap.android.sdk.CleverTapAPI
import com.facebook.appevents.AppEventsLogger
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import app.config.AnalyticsTracker
import app.config.FeatureFlags
import analytics.CampaignEventNames
import analytics.OnboardingEventNames
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import app.bitrate.AndroidIdProvider
import app.bitrate.MapPathResolver
import app.bitrate.SessionPrefs

/**
 * Kotlin class to manage all tracking events and send in appsflyer and clevertap
 */
object EventLogger {

    /**
     * Must be assigned before logEvent, logFirebaseEvent or the login task touches Firebase;
     * reading it earlier throws, each of those call sites catches the exception, and the event is
     * simply not sent to Firebase.
     */
    lateinit var mFirebaseAnalytics: FirebaseAnalytics

    /**
     * When null, the Facebook step in logEvent sends nothing.
     */
    @JvmField
    var facebookLogger: AppEventsLogger? = null

    /**
     * Non-null while a login task is scheduled and has not yet run; onLogin schedules a new task
     * only when this is null, so at most one is pending.
     */
    @JvmField
    var timer: Timer? = null

    /**
     * Posts the event described by data to every enabled provider; data["action"] names the event
     * and the rest of data travels along as properties.
     */
    @JvmStatic
    fun logEvent(mContext: Context, userId: String, data: Map<String, Any?>) {
        val errors = LinkedHashMap<String, String?>()
        val action = data["action"]
        // Normalizes the action, e.g. "Loan Created," becomes "loan_created"; a missing action
        // gives an empty name.
        val eventName = (action ?: "").toString().replace(" ", "_").replace(",", "")
            .lowercase(Locale.getDefault())
        SessionPrefs.getUser()
        // The customer id falls back from userId to the stored id and then to data["customerId"],
        // keeping the first non-empty one; it can still end up empty.
        var customerId = userId
        if (userId.isEmpty()) {
            customerId = SessionPrefs.getCustomerId()
            if (customerId.isEmpty()) {
                try {
                    if (data.containsKey("customerId") && data["customerId"] != null
                        && data["customerId"].toString().isNotEmpty()
                    ) {
                        customerId = data["customerId"].toString()
                    }
                } catch (th: Throwable) {
                    loge(th)
                }
            }
        }
        val eventProperties = LinkedHashMap<String, Any?>()
        eventProperties["af_customer_user_id"] = customerId
        // The Android id is read once and cached in AndroidIdProvider; if it is unavailable the
        // property is sent as "0" and the lookup is tried again on later calls.
        if (AndroidIdProvider.androidId == null) {
            try {
                val androidId = Settings.Secure.getString(mContext.contentResolver, "android_id")
                if (!androidId.isNullOrEmpty()) {
                    AndroidIdProvider.androidId = androidId
                }
            } catch (th: Throwable) {
                loge(th)
            }
        }
        eventProperties["device_id"] = AndroidIdProvider.androidId ?: "0"
        // Copied last, so keys in data override af_customer_user_id and device_id.
        eventProperties.putAll(data)

        // Events blocked for CleverTap: defaults plus configured includes, minus configured excludes
        val cleverTapConfig = (MapPathResolver.getByPath(
            AnalyticsTracker.getConfigMap("configs") as Map<*, *>?, "eventConfig"
        ) as? Map<*, *>) ?: emptyMap<Any?, Any?>()
        val cleverTapIncludeList = MapPathResolver.getByPath(
            cleverTapConfig, "clevertap/blockedEvents/includeList"
        ) as? List<*> ?: emptyList<Any?>()
        val cleverTapExcludeList = MapPathResolver.getByPath(
            cleverTapConfig, "clevertap/blockedEvents/excludeList"
        ) as? List<*> ?: emptyList<Any?>()

        // Blocked names are the defaults plus includeList minus excludeList, de-duplicated by the
        // set round-trip; e.g. if excludeList holds one of the default names, that event is pushed
        // to CleverTap again.
        var cleverTapBlocked: List<Any?> = CampaignEventNames.names
        try {
            val blockedList = cleverTapBlocked.toMutableList()
            blockedList.addAll(cleverTapIncludeList)
            blockedList.removeAll(cleverTapExcludeList)
            cleverTapBlocked = blockedList.toSet().toList()
        } catch (th: Throwable) {
        }
        // Matching is exact on the normalized name, so config entries only match when written in
        // the lowercase, underscore form.
        if (!cleverTapBlocked.contains(eventName)) {
            try {
                if (FeatureFlags.isCleverTapEnabled()) {
                    try {
                        // getDefaultInstance can return null, in which case nothing is pushed.
                        val cleverTap = CleverTapAPI.getDefaultInstance(mContext, null)
                        if (cleverTap != null) {
                            cleverTap.pushEvent(eventName, eventProperties)
                        }
                    } catch (e: Exception) {
                        SessionPrefs.getUser()
                    }
                }
            } catch (e: Exception) {
                errors["clevertapException"] = e.localizedMessage
            }
        }

        // Events blocked for AppsFlyer: defaults plus configured includes, minus configured excludes
        val appsFlyerConfig = (MapPathResolver.getByPath(
            AnalyticsTracker.getConfigMap("configs") as Map<*, *>?, "eventConfig"
        ) as? Map<*, *>) ?: emptyMap<Any?, Any?>()
        val appsFlyerIncludeList = MapPathResolver.getByPath(
            appsFlyerConfig, "appsflyer/blockedEvents/includeList"
        ) as? List<*> ?: emptyList<Any?>()
        val appsFlyerExcludeList = MapPathResolver.getByPath(
            appsFlyerConfig, "appsflyer/blockedEvents/excludeList"
        ) as? List<*> ?: emptyList<Any?>()

        // Same blocklist rule as for CleverTap, starting from a different default set and reading
        // the appsflyer branch of the config.
        var appsFlyerBlocked: List<Any?> = OnboardingEventNames.names
        try {
            val blockedList = appsFlyerBlocked.toMutableList()
            blockedList.addAll(appsFlyerIncludeList)
            blockedList.removeAll(appsFlyerExcludeList)
            appsFlyerBlocked = blockedList.toSet().toList()
        } catch (th: Throwable) {
        }
        if (!appsFlyerBlocked.contains(eventName)) {
            try {
                // Several internal names are renamed to AppsFlyer event names; any other name is
                // sent unchanged.
                when (eventName) {
                    "payments_init_payment" ->
                        AppsFlyerLib.getInstance().logEvent(mContext, "af_initiated_checkout", eventProperties)
                    "reference_done" ->
                        AppsFlyerLib.getInstance().logEvent(mContext, "fill_loan_form_profile", eventProperties)
                    "loan_created" -> {
                        val amount = data["amount"]
                        // For example data["amount"] = 5000 sends af_revenue "5000"; these keys go
                        // only into the property map, so Firebase and Facebook, which read the
                        // bundle, never see them.
                        eventProperties["af_revenue"] = (amount ?: "").toString()
                        eventProperties["af_currency"] = ""
                        AppsFlyerLib.getInstance().logEvent(mContext, "af_purchase", eventProperties)
                    }
                    "mob_verified" ->
                        AppsFlyerLib.getInstance().logEvent(mContext, "af_tutorial_completion", eventProperties)
                    "login" ->
                        AppsFlyerLib.getInstance().logEvent(mContext, "af_login", eventProperties)
                    "eligibility_submit" ->
                        AppsFlyerLib.getInstance().logEvent(mContext, "fill_loan_form_eligibility", eventProperties)
                    "loan_creation_esign_init" ->
                        AppsFlyerLib.getInstance().logEvent(mContext, "submit_loan_application", eventProperties)
                    else ->
                        AppsFlyerLib.getInstance().logEvent(mContext, eventName, eventProperties)
                }
            } catch (e: Exception) {
                errors["appsFlyerException"] = e.localizedMessage
            }
        }

        val bundle = Bundle()
        val category = data["category"]
        // A missing category or label is sent as an empty string rather than left out.
        bundle.putString("category", (category ?: "").toString())
        val label = data["label"]
        bundle.putString("label", (label ?: "").toString())
        bundle.putString("customerId", customerId)
        // Runs only when the earlier lookup in this call did not cache an id.
        if (AndroidIdProvider.androidId == null) {
            try {
                val androidId = Settings.Secure.getString(mContext.contentResolver, "android_id")
                if (!androidId.isNullOrEmpty()) {
                    AndroidIdProvider.androidId = androidId
                }
            } catch (th: Throwable) {
                loge(th)
            }
        }
        bundle.putString("deviceId", AndroidIdProvider.androidId ?: "0")
        // Data entries overwrite the fixed keys above when names collide; a null value throws at
        // the non-null assertion, the catch ends the copy there, and entries after it are left out
        // of the bundle.
        try {
            for (entry in data.entries) {
                bundle.putString(entry.key, entry.value!!.toString())
            }
        } catch (ignored: Exception) {
        }
        if (FeatureFlags.isFirebaseEnabled()) {
            try {
                bundle.putString("appsflyerId", AnalyticsTracker.appsflyerId)
                bundle.putString("clevertapId", AnalyticsTracker.clevertapId)
                // The user id is set before logging so the event is attributed to this customer.
                mFirebaseAnalytics.setUserId(customerId)
                mFirebaseAnalytics.logEvent(eventName, bundle)
            } catch (e: Exception) {
                errors["firebaseException"] = e.localizedMessage
            }
        }

        // Splitting with no delimiters returns the whole string, so this loop does a single lookup
        // of "facebookEvents" in the featureset map.
        var facebookConfig: Any? = AnalyticsTracker.getConfigMap("featureset")
        for (key in "facebookEvents".split(*CharArray(0))) {
            if (facebookConfig is Map<*, *>) {
                facebookConfig = facebookConfig[key]
            }
        }
        // A missing or non-numeric isEnabled counts as 0, and SessionPrefs decides whether that
        // mode is on.
        val isEnabled = ((facebookConfig as? Map<*, *>) ?: emptyMap<Any?, Any?>())["isEnabled"] as? Number ?: 0
        if (SessionPrefs.isEnabledForMode(isEnabled.toInt())) {
            try {
                // A copy of the Firebase bundle without the device and provider ids, so Facebook
                // gets the same category, label, customer id and data fields.
                val facebookBundle = Bundle(bundle)
                facebookBundle.remove("deviceId")
                facebookBundle.remove("appsflyerId")
                facebookBundle.remove("clevertapId")
                // loan_created goes to Facebook as fb_mobile_spent_credits; every other name is
                // sent as is.
                if (eventName == "loan_created") {
                    val logger = facebookLogger
                    if (logger != null) {
                        logger.logEvent("fb_mobile_spent_credits", facebookBundle)
                    }
                } else {
                    val logger = facebookLogger
                    if (logger != null) {
                        logger.logEvent(eventName, facebookBundle)
                    }
                }
            } catch (e: Exception) {
                errors["facebookException"] = e.localizedMessage
            }
        }
    }

    /**
     * Logs a prepared key/value map straight to Firebase under eventName, with no blocklist and no
     * other providers; any exception inside the Firebase block is swallowed.
     */
    @JvmStatic
    fun logFirebaseEvent(eventName: String, userId: String, log: LinkedHashMap<String, String?>) {
        val bundle = Bundle()
        val it = log.entries.iterator()
        while (it.hasNext()) {
            val entry = it.next()
            bundle.putString(entry.key, entry.value)
        }
        if (FeatureFlags.isFirebaseEnabled()) {
            try {
                // With an empty userId the stored customer id is used; if that is also empty no
                // user id is set and the log's own customerId entry, if any, is kept.
                if (userId.isNotEmpty()) {
                    mFirebaseAnalytics.setUserId(userId)
                    bundle.putString("customerId", userId)
                } else {
                    val customerId = SessionPrefs.getCustomerId()
                    if (customerId.isNotEmpty()) {
                        mFirebaseAnalytics.setUserId(customerId)
                        bundle.putString("customerId", customerId)
                    }
                }
                bundle.putString("appsflyerId", AnalyticsTracker.appsflyerId)
                bundle.putString("clevertapId", AnalyticsTracker.clevertapId)
                mFirebaseAnalytics.logEvent(eventName, bundle)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Schedules a one-shot task that copies the CleverTap id into Firebase after a configurable
     * delay; calls made while a task is pending do nothing.
     */
    @JvmStatic
    fun onLogin(context: Context) {
        try {
            if (timer == null) {
                val newTimer = Timer()
                timer = newTimer
                val task = object : TimerTask() {
                    override fun run() {
                        // Clears the field first so a later login can schedule again; cancelling
                        // from inside the task lets this run finish and then stops the timer's
                        // thread.
                        timer?.cancel()
                        timer = null
                        try {
                            val cleverTap = if (FeatureFlags.isCleverTapEnabled()) {
                                CleverTapAPI.getDefaultInstance(context, null)
                            } else {
                                null
                            }
                            // Null when CleverTap is disabled or has no instance, which skips the
                            // update.
                            val objectId = if (cleverTap != null) cleverTap.cleverTapID else null
                            if (objectId != null) {
                                // Forward the CleverTap object id to Firebase when it differs from the stored one
                                if (SessionPrefs.getString("", "") != objectId) {
                                    mFirebaseAnalytics.setUserProperty("ct_objectId", objectId)
                                    val editor = SessionPrefs.prefs?.edit()
                                    editor?.putString("", objectId)
                                    editor?.apply()
                                }
                            }
                        } catch (th: Throwable) {
                        }
                    }
                }
                var rtutConfig: Any? = AnalyticsTracker.getConfigMap("featureset")
                for (key in "clevertap/rtut".split(*CharArray(0))) {
                    if (rtutConfig is Map<*, *>) {
                        rtutConfig = rtutConfig[key]
                    }
                }
                // Delay in milliseconds, 350 when the config has no numeric userPropDelay; a value
                // of 1000 waits one second.
                val userPropDelay =
                    ((rtutConfig as? Map<*, *>) ?: emptyMap<Any?, Any?>())["userPropDelay"] as? Number ?: 350
                newTimer.schedule(task, userPropDelay.toLong())
            }
        } catch (th: Throwable) {
            loge(th)
        }
    }
}
