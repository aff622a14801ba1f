/*
 * Exposes native features to pages in the WebView through @JavascriptInterface methods. The
 * WebView calls these on its own background thread, not the UI thread, so work on views, dialogs,
 * windows and some activity flows is posted with runOnUiThread. Most methods take a JSON string
 * read with org.json opt/get accessors. They either return a status string or JSON at once, or
 * store values on WebViewActivity (its bean, jsCallback, listener maps) and start a flow whose
 * result reaches the page later through evaluateJs on a named function. Many methods cast context
 * to WebViewActivity directly.
 */
package app.bridge

import android.app.DatePickerDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.media.AudioDeviceInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.provider.Telephony
import android.view.View
import android.webkit.JavascriptInterface

import com.appsflyer.AppsFlyerLib
import com.melvetro.sync.Sync
import com.clevertap.android.sdk.CTInboxStyleConfig
import com.clevertap.android.sdk.CleverTapAPI
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.caltevex.android.R
import com.caltevex.android.nortarel.NortarelActivity
import com.caltevex.android.helper.vkyc.VKYCFGTerminationService
import com.caltevex.android.helper.vkyc.VKYCTerminationHandler
import com.caltevex.android.receiver.SmsRetreivalReceiver
import com.caltevex.android.webview.WebViewActivity
import com.caltevex.android.webview.jsBridgemodel.BridgeResponse

import app.bitrate.AndroidIdProvider
import app.bitrate.AppInboxStrings
import app.bitrate.BitRateSamplingManager
import app.bitrate.BitrateSampling
import app.bitrate.CustomerPrefs
import app.bitrate.LocationFetcher
import app.bitrate.MapPathResolver
import app.bitrate.SessionPrefs
import app.config.AnalyticsTracker
import app.config.FeatureFlags
import app.config.RemoteConfig
import app.device.AudioHelper
import app.device.DeveloperSettings
import app.device.DisplayUtils
import app.integrity2.IntegrityState
import app.device.PermissionHelper
import app.device.QueryParser
import app.device.TokenStore
import app.device.WebViewRetryManager
import app.analytics.EventLogger
import app.install.referrer.LocationPusher
import app.install.referrer.PackageInfoUtils
import app.install.referrer.SyncLauncher
import auth.AccountInfo
import auth.Session
import app.reporting.ErrorReporter
import firebasetoken.FirebaseTokenManager
import firebasetoken.SessionState
import kyc.data.AuthDetail
import kyc.data.UpdateInfo
import webview.notify.WebViewNotifCallback
import webview.notify.NotifPermissionHelper
import devoptions.DisableDevOptionsDialog
import localization.LocalizedStrings
import app.device.TokenRefreshScheduler
import json.JsonUtils

import java.net.URLEncoder
import java.util.Calendar
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * JavascriptInterface bridge exposed to the pages loaded in [WebViewActivity].
 */
class WebViewJsBridge(val context: Context) {

    /**
     * Shared Gson for serializing responses; some methods use a fresh Gson() or the activity's
     * gson instead, with the same default settings as far as this class shows.
     */
    val gson: Gson = GsonBuilder().create()
    /**
     * Created once from the bridge's context; logEvent, setUserId and setUserProperty all go
     * through this instance.
     */
    val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)
    val TAG: String = WebViewJsBridge::class.java.name

// ═══════════════════════════════════════════════════════════════════════════════════════
// JS-CALLABLE WEB METHODS (@JavascriptInterface)
// ═══════════════════════════════════════════════════════════════════════════════════════

// ═══════════════════════════════════════════════════════════════
// Analytics & Logging
// ═══════════════════════════════════════════════════════════════

    /**
     * Logs a Firebase Analytics event with the given name and JSON params,
     * adding the device, AppsFlyer and CleverTap ids.
     */
    @JavascriptInterface
    fun logEvent(name: String, params: String) {
        // Any failure, including a malformed params string, is dropped, so the page's call never
        // throws.
        try {
            SessionPrefs.getUserId()

            // Parse page data from JSON
            val pageData: Bundle? = QueryParser.toBundle(params)

            if (pageData != null) {
                // The Android id is read at most once per process and cached in AndroidIdProvider.
                // An empty or failing read leaves the cache null, so the event carries deviceId
                // "0" and the next call tries again.
                if (AndroidIdProvider.androidId == null) {
                    try {
                        val androidId = Settings.Secure.getString(context.contentResolver, "android_id")
                        if (!androidId.isNullOrEmpty()) {
                            AndroidIdProvider.androidId = androidId
                        }
                    } catch (th: Throwable) {
                        ErrorReporter.getInstance().recordException(th)
                    }
                }
                pageData.putString("deviceId", AndroidIdProvider.androidId ?: "0")
            }
            pageData?.putString("appsflyerId", AnalyticsTracker.appsflyerId)
            pageData?.putString("clevertapId", AnalyticsTracker.clevertapId)

            // Firebase Analytics applies its own limits on event and parameter names, so an
            // invalid name from the page can be dropped silently by the SDK.
            pageData?.let { analytics.logEvent(name, it) }
        } catch (e: Throwable) {
        }
    }

    /**
     * Logs a click event parsed from the given JSON label.
     */
    @JavascriptInterface
    fun pushAnalytics(label: String) {
        // The label is a JSON object flattened to a string map. Only maps with an action key are
        // forwarded to EventLogger, together with the stored user id.
        val mapData: Map<String, String> = JsonUtils.toMap(label)
        SessionPrefs.getUserId()

        if (mapData["action"] != null && mapData["action"] != null) {
            val userId = SessionPrefs.getUserId()
            EventLogger.logEvent(context, userId, mapData)
        }
    }

    /**
     * Clears the signed-in state for the provider named by type. It empties the cached id token
     * and expiry in memory and in TokenStore, signs out the provider, resets the activity and
     * presenter sessions, stops token refresh scheduling and the integrity timer, and finally
     * removes stored referral data. An empty type or a non-activity context does nothing.
     */
    @JavascriptInterface
    fun logout(type: String) {
        val activity = context as? WebViewActivity

        if (activity != null && type != "") {
            try {
                AnalyticsTracker.logEvent("fe_logout", type, "")
                SessionState.idToken = ""
                SessionState.tokenExpiry = 0L
                TokenStore.editor?.putString(TokenStore.tokenKey, "")?.apply()
                TokenStore.editor?.putLong(TokenStore.expiryKey, 0L)?.apply()
                // valueOf throws for an unknown provider name. The outer catch then skips every
                // later step, but the token fields above have already been cleared.
                activity.signOut(SignInProvider.valueOf(type))
                activity.resetSession()
                activity.getPresenter().clearSession()
                // Failures in the refresh and timer teardown are swallowed here, so the referral
                // cleanup below still runs.
                try {
                    FirebaseTokenManager.retryCount = 0
                    FirebaseTokenManager.lastRefreshTime = 0L
                    FirebaseTokenManager.isRefreshScheduled = false
                    FirebaseTokenManager.isRefreshing.set(false)
                    FirebaseTokenManager.subscribeIdToken(false, null)

                    IntegrityState.timer?.cancel()
                    IntegrityState.timer = null
                    TokenRefreshScheduler.cancelAll()
                } catch (th: Throwable) {
                }

                // Clear referral data on logout
                if (AnalyticsTracker.referralData.isNotEmpty()) {
                    // Both the prefs entry and the in-memory copy are cleared, the same two steps
                    // deleteReferralData performs.
                    SessionPrefs.prefs?.edit()?.putString("referralData", null)?.apply()
                    AnalyticsTracker.referralData = ""
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Answers with hasSmsPermission() alone; the cast throws for a non-activity context.
     */
    @JavascriptInterface
    fun areAllPermissionsAllowed(): Boolean {
        val helper = context as WebViewActivity
        return helper.hasSmsPermission()
    }

    /**
     * Returns true only when developer options are on and either always_finish_activities is 1
     * ("Don't keep activities") or the background process limit reads 0. The check is reported
     * first with the page's source; a malformed params string skips only that report.
     */
    @JavascriptInterface
    fun areRecreationSettingsEnabled(params: String): Boolean {
        var result = false
        try {
            val jsonObject = JSONObject(params)
            val source = jsonObject.optString("source", "")
            DeveloperSettings.reportDeveloperSettings(
                context.applicationContext,
                "recreation_settings_check",
                source,
                "fe_trigger"
            )
        } catch (th: Throwable) {
        }
        try {
            if (Settings.Global.getInt(context.contentResolver, "development_settings_enabled", 0) == 1) {
                val alwaysFinish = Settings.Global.getInt(context.contentResolver, "always_finish_activities", 0)
                var processLimitStr = ""
                try {
                    // The background process limit is only reachable through the hidden ActivityManager service
                    val activityManagerClass = Class.forName("android.app.ActivityManager")
                    val serviceMethod = activityManagerClass.getMethod("getService")
                    val activityManager = serviceMethod.invoke(null)
                    val processLimitMethod = activityManager!!.javaClass.getMethod("getProcessLimit")
                    processLimitStr = processLimitMethod.invoke(activityManager).toString()
                } catch (e: Throwable) {
                    // Ignore reflection errors
                }
                // If reflection failed, processLimitStr stays empty and only the always-finish
                // flag can make this true. Example: alwaysFinish 0 with a limit of '0' gives true,
                // and alwaysFinish 0 with '-1' gives false.
                result = alwaysFinish == 1 || processLimitStr == "0"
            }
        } catch (e: Throwable) {
            // ignore
        }
        return result
    }

    /**
     * Stores the page's source on the bean and reports the request, noting whether a prompt is
     * already visible. It then shows DisableDevOptionsDialog unless one is showing. That dialog's
     * action is DeveloperOptionsSettingsHandler, which opens the system developer settings and
     * reports again using the source stored here, so the source has to be set first.
     */
    @JavascriptInterface
    fun disableDeveloperOptions(params: String) {
        try {
            val sourceJson = JSONObject(params)
            val activity = context as WebViewActivity
            activity.bean.settingsSource = sourceJson.optString("source", "")

            val isPromptInProgress = (activity.disableDevOptionsPrompt?.isVisible == true)
            DeveloperSettings.reportDeveloperSettings(
                activity.applicationContext,
                "disable_developer_options",
                activity.bean.settingsSource,
                "fe_trigger",
                mapOf("isPromptInProgress" to isPromptInProgress)
            )
        } catch (th: Throwable) {
        }

        val activity = context as WebViewActivity

        try {
            // isVisible stops a second prompt when the page calls repeatedly. The new fragment is
            // kept on the activity so that later calls can see it.
            if (activity.disableDevOptionsPrompt?.isVisible != true) {
                val fragment = DisableDevOptionsDialog(
                    DeveloperOptionsSettingsHandler(activity)
                )
                activity.disableDevOptionsPrompt = fragment
                fragment.show(activity.supportFragmentManager, "DisableDevOptionsPrompt")
            }
        } catch (th: Throwable) {
        }
    }

    /**
     * To open the developer options screen manually.
     */
    @JavascriptInterface
    fun openDeveloperSettings() {
        // Starts the settings screen from the bridge's context without waiting for a result. When
        // no settings activity can handle the intent, the error is swallowed.
        try {
            context.startActivity(
                Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
            )
        } catch (th: Throwable) {
        }
    }

// ═══════════════════════════════════════════════════════════════
// Audio & Microphone
// ═══════════════════════════════════════════════════════════════

    @JavascriptInterface
    fun getAvailableAudioDevices(): String {
        // Returns a serialized BridgeResponse whose data holds distinct input and output device
        // type ids. From Android M, every device AudioManager.getDevices reports is sorted by
        // isSink. Before M, only the routes whose on flags are set are inferred (SCO, speaker,
        // wired headset, A2DP), each adding one output and one input type. Without a helper, the
        // failure response with an empty map is returned.
        val helper = AudioHelper.getInstance(context)

        if (helper != null) {
            var response: BridgeResponse<*>
            val map = LinkedHashMap<String, Any>()

            try {
                val outputDevices = ArrayList<Int>()
                val inputDevices = ArrayList<Int>()
                val sdkVersion = Build.VERSION.SDK_INT
                val audioManager = helper.audioManager

                // A null AudioManager on M and above leaves both lists empty but still returns
                // success with empty arrays.
                if (sdkVersion >= Build.VERSION_CODES.M) {
                    val devices: Array<AudioDeviceInfo>? =
                        if (audioManager != null) audioManager.getDevices(android.media.AudioManager.GET_DEVICES_ALL) else null

                    devices?.let {
                        for (device in it) {
                            if (device.isSink)
                                outputDevices.add(device.type)
                            else
                                inputDevices.add(device.type)
                        }
                    }
                } else {
                    audioManager?.let {
                        if (it.isBluetoothScoOn) {
                            outputDevices.add(AudioDeviceInfo.TYPE_BLUETOOTH_SCO)
                            inputDevices.add(AudioDeviceInfo.TYPE_BLUETOOTH_SCO)
                        }
                        if (it.isSpeakerphoneOn) {
                            outputDevices.add(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)
                            inputDevices.add(AudioDeviceInfo.TYPE_BUILTIN_MIC)
                        }
                        if (it.isWiredHeadsetOn) {
                            outputDevices.add(AudioDeviceInfo.TYPE_WIRED_HEADSET)
                            inputDevices.add(AudioDeviceInfo.TYPE_WIRED_HEADSET)
                        }
                        if (it.isBluetoothA2dpOn) {
                            outputDevices.add(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)
                            inputDevices.add(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)
                        }
                    }
                }

                // distinct() collapses devices of the same type, e.g. two built-in microphones
                // give one entry.
                map["inputDevices"] = inputDevices.distinct()
                map["outputDevices"] = outputDevices.distinct()

                response = BridgeResponse("success", "200", map)
            } catch (th: Throwable) {
                ErrorReporter.getInstance().recordException(th)
                // The lists are only put into the map after the loop, so a failure during
                // collection leaves data empty.
                response = BridgeResponse("failed", "204", map)
            }
            Gson().toJson(response)?.let {
                return it
            }
        }
        return gson.toJson(BridgeResponse("failed", "204", LinkedHashMap<String, Any>()))
    }

    /**
     * Sets the preferred device of the given type to the audio system.
     */
    @JavascriptInterface
    fun setCommunicationDevice(params: String): String {
        // Routes communication audio to the device type in communicationDevice and returns a
        // status string. "200" means it was applied and "208" means AudioManager refused the
        // device. "204" covers bad JSON, no helper, a type not currently available, or an error.
        val helper = AudioHelper.getInstance(context)

        if (helper != null) {
            val audioDevice: Int

            try {
                val paramsJson = JSONObject(params)
                // optInt gives 0 when the key is missing, which takes the legacy branch below.
                audioDevice = paramsJson.optInt("communicationDevice")
            } catch (th: Throwable) {
                ErrorReporter.getInstance().recordException(th)
                return "204"
            }

            val audioManager = helper.audioManager
            try {
                // Below Android S, or for type 0, only the legacy flags are set. A wired headset
                // turns the speaker and SCO off; every other type, including Bluetooth ones, turns
                // the speakerphone on. Both outcomes return "200".
                if (audioDevice == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    if (audioDevice == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                        audioManager?.isSpeakerphoneOn = false
                        audioManager?.isWiredHeadsetOn = true
                        audioManager?.isBluetoothScoOn = false
                    } else {
                        audioManager?.isSpeakerphoneOn = true
                        audioManager?.isWiredHeadsetOn = false
                        audioManager?.isBluetoothScoOn = false
                    }
                    return "200"
                }

                val devices: Array<AudioDeviceInfo>? =
                    if (audioManager != null) audioManager.availableCommunicationDevices.toTypedArray() else null
                // Only devices the platform currently lists as available for communication can be
                // chosen; a type with no match returns "204".
                val device: AudioDeviceInfo? = devices?.find { it.type == audioDevice }

                return if (device != null) {
                    if (audioManager != null && audioManager.setCommunicationDevice(device))
                        "200"
                    else
                        "208"
                } else
                    "204"
            } catch (th: Throwable) {
                ErrorReporter.getInstance().recordException(th)
                return "204"
            }
        }

        return "204"
    }

    /**
     * Retrieves the audio device that is currently being used.
     */
    @JavascriptInterface
    fun getCommunicationDevice(): String {
        // Returns the current communication device's type id as a string. Without a helper, or
        // after an error, it returns an empty string. The vkycConfig/commDeviceV2 isEnabled value
        // (0 when missing) gates the Android S API; when it is off,
        // AudioHelper.getCommunicationDeviceType() answers instead.
        val helper = AudioHelper.getInstance(context)
        if (helper != null) {
            var result: Any? = AnalyticsTracker.getRemoteConfig("configs")
            val keyPaths = "vkycConfig/commDeviceV2".split("/")
            // If a step along the path is not a map, that value stays in result, and the cast
            // below turns it into an empty map.
            for (keyPath in keyPaths) {
                when (result) {
                    is Map<*, *> -> {
                        result = result[keyPath]
                    }
                }
            }
            val vkycConfig = result as? Map<*, *> ?: mapOf<Any, Any>()
            val commDeviceV2 = vkycConfig["isEnabled"] as? Number ?: 0

            //If feature_set is enabled, then only we are proceeding to get audio device
            if (!SessionPrefs.isFeatureEnabledForUser(commDeviceV2.toInt())) {
                return helper.getCommunicationDeviceType()
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Also falls back to the helper when the platform reports no current
                    // communication device.
                    return helper.audioManager?.communicationDevice?.type?.toString()
                        ?: helper.getCommunicationDeviceType()
                }
                return helper.getCommunicationDeviceType()
            } catch (th: Throwable) {
                ErrorReporter.getInstance().recordException(th)
            }
        }
        return ""
    }

    /**
     * Sets the audio mode for the audio manager
     * @param params - JSON with the new mode
     */
    @JavascriptInterface
    fun setAudioMode(params: String): String {
        // Sets AudioManager.mode to audioMode and returns "200". A missing key gives mode 0. A
        // request for mode 2 is not applied and returns an empty string. No helper, a null
        // AudioManager or an error returns "204".
        val helper = AudioHelper.getInstance(context)
        var result = "204"
        if (helper != null) {
            try {
                val newState = JSONObject(params).optInt("audioMode")
                if (newState == 2) {
                    result = ""
                } else {
                    val audioManager = helper.audioManager
                    if (audioManager != null) {
                        audioManager.mode = newState
                        result = "200"
                    }
                }
            } catch (th: Throwable) {
                ErrorReporter.getInstance().recordException(th)
            }
        }
        return result
    }

    /**
     * Retrieves the current audio mode
     */
    @JavascriptInterface
    fun getAudioMode(): String {
        // Returns the current AudioManager mode as a decimal string, or an empty string when it
        // can't be read.
        val helper = AudioHelper.getInstance(context)
        if (helper != null) {
            try {
                val mode: String? = helper.audioManager?.mode?.toString()
                if (mode != null)
                    return mode
            } catch (th: Throwable) {
                ErrorReporter.getInstance().recordException(th)
            }
        }
        return ""
    }

    /**
     * Subscribe to audio focus change listener for callbacks from native to web
     * @param params - JS callback function name, audioFocus, register flag, pauseOnDuck and stream type
     */
    @JavascriptInterface
    fun requestAudioFocus(params: String) {
        // Reads the focus request from JSON and hands it to AudioHelper with a
        // JsCallbackNotifierPrimary. The helper then calls jsCallbackFn with each JSON it reports.
        // Missing keys give 0 or false; with an empty jsCallbackFn the notifier stays silent.
        try {
            val paramsJson = JSONObject(params)
            val audioFocus = paramsJson.optInt("audioFocus")
            val durationHint = paramsJson.optBoolean("register")
            val pauseOnDuck = paramsJson.optBoolean("pauseOnDuck")
            val streamType = paramsJson.optInt("streamType")
            val jsCallbackFn = paramsJson.optString("jsCallbackFn")

            val helper = AudioHelper.getInstance(context)
            helper?.requestAudioFocus(audioFocus, durationHint, pauseOnDuck, streamType, JsCallbackNotifierPrimary(jsCallbackFn, this))
        } catch (th: Throwable) {
            ErrorReporter.getInstance().recordException(th)
        }
    }

    /**
     * Takes the requested stream type and returns its current volume as a percentage
     */
    @JavascriptInterface
    fun getStreamVolume(params: String): String {
        // Returns the stream's volume as a whole percent of its maximum, truncated. Example: index
        // 7 of max 15 gives 700 / 15 = 46. It returns "-1" for no helper or AudioManager, a
        // maximum of 0, or unparseable JSON.
        val helper = AudioHelper.getInstance(context)

        if (helper != null) {
            return try {
                val streamType = JSONObject(params).optInt("streamType")
                val audioManager = helper.audioManager

                val currentVolume = audioManager?.getStreamVolume(streamType)
                val maxVolume = audioManager?.getStreamMaxVolume(streamType)

                // Multiplying before dividing keeps the integer result from collapsing to 0 for
                // anything below the maximum.
                if (currentVolume != null && maxVolume != null && maxVolume != 0)
                    (currentVolume * 100 / maxVolume).toString()
                else
                    "-1"
            } catch (th: Throwable) {
                ErrorReporter.getInstance().recordException(th)
                "-1"
            }
        }
        return "-1"
    }

    /**
     * Takes the requested stream type and desired volume index and sets it as the new volume.
     * @return Success if the request goes through, failure otherwise
     */
    @JavascriptInterface
    fun setStreamVolume(params: String): String {
        // Passes streamType and index to AudioHelper and returns its status string. Both default
        // to 0 when missing; parse errors or a missing helper give "204".
        val helper = AudioHelper.getInstance(context)
        if (helper != null) {
            try {
                val paramsJson = JSONObject(params)
                val streamType = paramsJson.optInt("streamType")
                val index = paramsJson.optInt("index")
                return helper.setStreamVolume(streamType, index)
            } catch (th: Throwable) {
                ErrorReporter.getInstance().recordException(th)
            }
        }
        return "204"
    }

    /**
     * Checks if particular stream is mute or not
     */
    @JavascriptInterface
    fun isStreamMute(params: String): Boolean {
        // AudioManager.isStreamMute exists only from Android M, so earlier versions, a missing
        // helper and any failure all answer false.
        var result: Boolean = false
        try {
            val streamType = JSONObject(params).optInt("streamType")
            val helper = AudioHelper.getInstance(context)
            if (helper != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val audioManager = helper.audioManager
                        if (audioManager != null)
                            result = audioManager.isStreamMute(streamType)
                    }
                } catch (th: Throwable) {
                    ErrorReporter.getInstance().recordException(th)
                }
            }
        } catch (th: Throwable) {
            ErrorReporter.getInstance().recordException(th)
        }
        return result
    }

    /**
     * Returns the current volume of the helper's stream type without altering AudioManager.
     */
    @JavascriptInterface
    fun getCurrentStreamVolume(): String {
        // Like getStreamVolume, but for AudioHelper's own stream type. It returns JSON with
        // streamType and currentStreamVolume as a percent. When AudioManager is null, response
        // stays the bare empty map, so the page gets {} instead of a status wrapper.
        val helper = AudioHelper.getInstance(context)
        if (helper != null) {
            val map = LinkedHashMap<String, Any>()
            var response: Any = map
            try {
                val streamType = helper.getStreamType()
                val audioManager = helper.audioManager
                if (audioManager != null) {
                    val currentVolume = audioManager.getStreamVolume(streamType)
                    val maxVolume = audioManager.getStreamMaxVolume(streamType)
                    if (maxVolume == 0)
                        response = BridgeResponse("failed", "204", map)
                    else {
                        val volumeValue = (currentVolume * 100) / maxVolume
                        map["streamType"] = streamType
                        map["currentStreamVolume"] = volumeValue

                        response = BridgeResponse("success", "200", map)
                    }
                }
            } catch (th: Throwable) {
                ErrorReporter.getInstance().recordException(th)
                response = BridgeResponse("failed", "204", map)
            }
            Gson().toJson(response)?.let {
                return it
            }
        }
        return gson.toJson(BridgeResponse("failed", "204", LinkedHashMap<String, Any>()))
    }

    /**
     * Subscribe for the audio manager comm device type and it's value
     */
    @JavascriptInterface
    fun subscribeCommDeviceListener(params: String) {
        // register true subscribes to the helper's communication device updates and false
        // unsubscribes. Each update reaches jsCallbackFn through JsCallbackNotifierTertiary.
        // Missing keys give false and an empty name.
        try {
            val paramsJson = JSONObject(params)
            val shouldSubscribe = paramsJson.optBoolean("register", false)
            val jsCallbackFn = paramsJson.optString("jsCallbackFn", "")

            val helper = AudioHelper.getInstance(context)
            if (helper != null) {
                helper.subscribeCommDevice(JsCallbackNotifierTertiary(jsCallbackFn, this), shouldSubscribe)
            }
        } catch (th: Throwable) {
            ErrorReporter.getInstance().recordException(th)
        }
    }

    /**
     * Subscribe for the audio manager audio mode value
     */
    @JavascriptInterface
    fun subscribeAudioModeListener(params: String) {
        // Same shape as subscribeCommDeviceListener, but for audio mode changes, delivered through
        // JsCallbackNotifierSecondary.
        try {
            val paramsJson = JSONObject(params)
            val shouldSubscribe = paramsJson.optBoolean("register", false)
            val jsCallbackFn = paramsJson.optString("jsCallbackFn", "")

            val helper = AudioHelper.getInstance(context)
            if (helper != null) {
                helper.subscribeAudioMode(JsCallbackNotifierSecondary(jsCallbackFn, this), shouldSubscribe)
            }
        } catch (th: Throwable) {
            ErrorReporter.getInstance().recordException(th)
        }
    }

    /**
     * Takes a boolean value that describe if the speaker should be on or off
     * @param params - On or Off
     * @return Success if the request goes through, failure otherwise
     */
    @JavascriptInterface
    fun setSpeakerphoneOn(params: String): String {
        // Returns "200" whenever a helper exists and the assignment doesn't throw, even when
        // AudioManager is null and nothing changed. Otherwise it returns "204".
        try {
            val paramsJson = JSONObject(params)
            val helper = AudioHelper.getInstance(context)
            if (helper != null) {
                val state = paramsJson.optBoolean("")
                try {
                    val audioManager = helper.audioManager
                    audioManager?.isSpeakerphoneOn = state
                    return "200"
                } catch (th: Throwable) {
                    ErrorReporter.getInstance().recordException(th)
                }
            }
        } catch (th: Throwable) {
            ErrorReporter.getInstance().recordException(th)
        }
        return "204"
    }

    /**
     * Sets mute or not mute for any audio stream
     */
    @JavascriptInterface
    fun setStreamMute(params: String): String {
        // Before Android M it returns "212" without changing anything. From M it mutes or unmutes
        // streamType by state and returns "200", also when AudioManager is null. Bad JSON or a
        // missing helper gives "204".
        try {
            val paramsJson = JSONObject(params)
            val streamType = paramsJson.optInt("streamType")
            val state = paramsJson.optBoolean("state")
            val helper = AudioHelper.getInstance(context)
            if (helper != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val audioManager = helper.audioManager
                        audioManager?.setStreamMute(streamType, state)
                        return "200"
                    }
                    return "212"
                } catch (th: Throwable) {
                    ErrorReporter.getInstance().recordException(th)
                }
            }
        } catch (th: Throwable) {
            ErrorReporter.getInstance().recordException(th)
        }
        return "204"
    }

    /**
     * Takes a boolean value that describe if the microphone should be muted or not
     * @param params - Muted or not
     * @return Success if the request goes through, failure otherwise
     */
    @JavascriptInterface
    fun setMicrophoneMute(params: String): String {
        // Sets the global microphone mute flag. It returns "200" when a helper exists, even with a
        // null AudioManager; bad JSON or a missing helper gives "204".
        try {
            val state = JSONObject(params).optBoolean("")
            val helper = AudioHelper.getInstance(context)
            if (helper != null) {
                try {
                    val audioManager = helper.audioManager
                    audioManager?.isMicrophoneMute = state
                    return "200"
                } catch (th: Throwable) {
                    ErrorReporter.getInstance().recordException(th)
                }
            }
        } catch (th: Throwable) {
            ErrorReporter.getInstance().recordException(th)
        }
        return "204"
    }

    /**
     * Information whether mic is enable or disable on the audio manager side.
     */
    @JavascriptInterface
    fun isMicrophoneMute(): Boolean {
        // False also when there is no helper or AudioManager or the read throws, so false alone
        // doesn't show the microphone is live.
        val helper = AudioHelper.getInstance(context)
        if (helper != null) {
            try {
                val audioManager = helper.audioManager
                if (audioManager != null)
                    return audioManager.isMicrophoneMute
            } catch (th: Throwable) {
                ErrorReporter.getInstance().recordException(th)
            }
        }
        return false
    }


// ═══════════════════════════════════════════════════════════════
// App Lifecycle & State
// ═══════════════════════════════════════════════════════════════

    @JavascriptInterface
    fun exit() {
        // Does nothing when context isn't a WebViewActivity; otherwise exitApp decides how the app
        // closes.
        val activity = context as? WebViewActivity
        activity?.apply {
            SessionPrefs.getUserId()
            activity.exitApp()
        }
    }

    /**
     * Stops bitrate sampling on the UI thread, only while the BRS reset flag is on. The cast runs
     * first, so a non-activity context throws even when the flag is off.
     */
    @JavascriptInterface
    fun cancelBitrateSampling() {
        val activity = context as WebViewActivity
        if (FeatureFlags.isBrsResetEnabled()) {
            activity.runOnUiThread {
                activity.stopBitrateSampling()
            }
        }
    }

    /**
     * Retrieves the current state of the activity and it's timestamp
     */
    @JavascriptInterface
    fun getActivityInfo(): String {
        // Returns JSON {currentState, currentStateTimeStamp} read from the activity, or an empty
        // string if building it fails.
        val activity = context as WebViewActivity

        return try {
            val jsonObject = JsonObject().apply {
                addProperty("currentState", activity.currentState)
                addProperty("currentStateTimeStamp", activity.currentStateTimeStamp)
            }
            activity.gson.toJson(jsonObject)!!
        } catch (th: Throwable) {
            ErrorReporter.getInstance().recordException(th)
            ""
        }
    }

    /**
     * Pair this with isLoggedIn: false here means either a valid token or no signed-in user at
     * all.
     */
    @JavascriptInterface
    fun isTokenExpired(): Boolean {
        // We consider token expired only if user is logged in but token has expired.
        return FirebaseTokenManager.isLoggedIn() && FirebaseTokenManager.isTokenExpired()
    }

    /**
     * Retrieves the instance of custom webview being used currently in the app
     */
    @JavascriptInterface
    fun getWebviewType(): String = "primary"

// ═══════════════════════════════════════════════════════════════
// App Info & Device Info
// ═══════════════════════════════════════════════════════════════

    /**
     * Checks if the passed apps are installed or not and returns the same.
     */
    @JavascriptInterface
    fun checkAppsInstalled(params: String): String {
        // params must be a JSON array, and the activity's getInstalledApps builds the answer. A
        // parse failure or a non-activity context falls back to Gson's serialization of an empty
        // org.json JSONArray.
        return try {
            val arr = JSONArray(params)
            (context as WebViewActivity).getInstalledApps(arr)
        } catch (e: Exception) {
            val response = JSONArray()
            gson.toJson(response)
        }
    }

    /**
     * Fetches information related with the user installed web view package
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun getCurrentWebViewPackage(): String {
        // Describes the active WebView provider package, or returns an empty string when
        // PackageInfoUtils finds none. JSONObject.put drops a key whose value is null, so a
        // missing targetSdkVersion is simply left out.
        val activity = context as WebViewActivity
        return PackageInfoUtils.getCurrentWebViewPackage(activity)?.let {
            val data = JSONObject()
            data.put("package", it.packageName)
            data.put("versionName", it.versionName)
            data.put("versionCode", it.versionCode)
            data.put("targetSdkVersion", it.applicationInfo?.targetSdkVersion)
            data.toString()
        } ?: ""
    }

    @JavascriptInterface
    fun getDeviceInfo(): String {
        // Starts from activity.buildRequestParams(activity) converted to a string map, adds
        // geoLocation from LocationFetcher, and serializes the result. geoLocation overwrites any
        // key of that name from the request params.
        val activity = context as WebViewActivity

        val deviceInfo = QueryParser.toStringMap(activity.buildRequestParams(activity))
        deviceInfo["geoLocation"] = LocationFetcher.getGeoLocation()
        return gson.toJson(deviceInfo)
    }

    /**
     * Retrieves information related to the display
     */
    @JavascriptInterface
    fun getDisplayInfo(): String {
        // Serializes DisplayUtils.getDisplayInfo with the activity's Gson; any failure gives an
        // empty string.
        val activity = context as WebViewActivity

        return try {
            activity.gson.toJson(DisplayUtils.getDisplayInfo(activity))!!
        } catch (th: Throwable) {
            ErrorReporter.getInstance().recordException(th)
            ""
        }
    }

    /**
     * Returns install and version details of pkgName as JSON, with every value stored as a string;
     * versionCode 42 becomes "42". A package that isn't installed makes getPackageInfo throw,
     * which is reported and gives an empty string.
     */
    @JavascriptInterface
    fun getPackageInfo(pkgName: String): String {
        return try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(pkgName, 0)

            val obj = JsonObject().apply {
                if (packageInfo != null) {
                    packageInfo.applicationInfo?.targetSdkVersion?.let {
                        addProperty("targetSdkVersion", it.toString())
                    }
                    addProperty("firstInstallTime", packageInfo.firstInstallTime.toString())
                    addProperty("lastUpdateTime", packageInfo.lastUpdateTime.toString())
                    packageInfo.packageName?.let { addProperty("packageName", it) }
                    addProperty("versionCode", packageInfo.versionCode.toString())
                    packageInfo.versionName?.let { addProperty("versionName", it) }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (packageInfo != null) {
                        packageInfo.splitNames?.let {
                            // Split names are comma-joined with no space, e.g.
                            // "config.en,config.xxhdpi".
                            addProperty("splitNames", it.joinToString(","))
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (packageInfo != null) {
                            packageInfo.splitRevisionCodes?.let {
                                // joinToString() uses its default ", " separator here, e.g. [3, 5]
                                // gives "3, 5".
                                addProperty("splitRevisionCodes", it.joinToString())
                            }
                        }
                    }
                }
            }
            gson.toJson(obj)!!
        } catch (th: Throwable) {
            ErrorReporter.getInstance().recordException(th)
            ""
        }
    }

    @JavascriptInterface
    fun getDeviceMetadata(): String {
        // Delegates to Sync.getInstance(); no instance or an error gives an empty string.
        return try {
            Sync.getInstance()?.getDeviceMetadata() ?: ""
        } catch (th: Throwable) {
            ErrorReporter.getInstance().recordException(th)
            ""
        }
    }

    /**
     * Takes the activity instance and returns the current software input mode being used
     */
    @JavascriptInterface
    fun getSoftInputMode(): String {
        // Returns the window's soft input mode flags as a decimal string, or "-1" when there is no
        // activity window.
        try {
            (context as? WebViewActivity)?.window?.attributes?.softInputMode?.let {
                return it.toString()
            }
        } catch (th: Throwable) {
            ErrorReporter.getInstance().recordException(th)
        }
        return "-1"
    }

    /**
     * Sets the software input mode to the prescribed type and applies it to the rendering surface of the app.
     * @param params - Prescribed input mode (normal background, no resize etc)
     */
    @JavascriptInterface
    fun setSoftInputMode(params: String) {
        try {
            // Window attributes may only be changed on the UI thread
            val typeJson = JSONObject(params)
            // A missing value becomes 0. A non-activity context does nothing.
            val value = typeJson.optInt("value")
            val activity = context as? WebViewActivity
            activity?.runOnUiThread {
                activity.window?.setSoftInputMode(value)
            }
        } catch (th: Throwable) {
            ErrorReporter.getInstance().recordException(th)
        }
    }

    /**
     * Returns the name and package of all the apps that can handle the UPI intent
     */
    @JavascriptInterface
    fun getAllUPIappsPackages(): String {
        // Lists each ResolveInfo that queryIntentActivities returns for the VIEW intent as
        // {appName, appPackage}, serialized with the activity's Gson. An app with several matching
        // activities appears once per activity.
        val activity = context as WebViewActivity
        val packageManager: PackageManager = activity.packageManager
        val schemeUpi = "".replace(" ", "+")

        val intent = Intent("android.intent.action.VIEW", Uri.parse(schemeUpi))

        val apps: List<ResolveInfo> = activity.packageManager.queryIntentActivities(intent, 0)
        val resultAppsList = ArrayList<Any>()
        for (app in apps) {
            val appInfo = app.activityInfo.applicationInfo
            resultAppsList.add(
                mapOf(
                    "appName" to appInfo.loadLabel(packageManager).toString(),
                    "appPackage" to appInfo.packageName
                )
            )
        }

        return activity.gson.toJson(resultAppsList)
    }

    /**
     * Retrieves the analytics ids of the device and sends it to the web in stringified form
     */
    @JavascriptInterface
    fun getAnalyticsIds(): String {
        // Serializes the activity's getAnalyticsIds() result with the bridge's Gson.
        val activity = context as WebViewActivity
        return gson.toJson(activity.getAnalyticsIds())
    }

    /**
     * Retrieves the display cutout data for the given device, left and right cutout positions
     */
    @JavascriptInterface
    fun getDisplayCutoutData(): String {
        // From Android P, returns JSON with the left and right edges of the first cutout rectangle
        // and the decor view width, all in pixels. No cutout, an older version or an error gives
        // an empty string.
        val activity = context as WebViewActivity

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val decorView = activity.window.decorView.rootView
                // Insets are null until the view is attached to a window, which also leads to the
                // empty result.
                val rootWindowInsets = decorView?.rootWindowInsets
                val displayCutout = rootWindowInsets?.displayCutout

                displayCutout?.let {
                    if (it.boundingRects.isNotEmpty()) {

                        // Only the first bounding rect is used, so a second cutout, e.g. at the
                        // bottom, is ignored.
                        val leftBound = it.boundingRects.first().left
                        val rightBound = it.boundingRects.first().right

                        val jsonObject = JsonObject().apply {
                            addProperty("rectLeft", leftBound)
                            addProperty("rectRight", rightBound)
                            addProperty("displayWidth", decorView.width)
                        }

                        return activity.gson.toJson(jsonObject)
                    }
                }
            }
        } catch (th: Throwable) {
            ErrorReporter.getInstance().recordException(th)
        }

        return ""
    }

    /**
     * Sets the Firebase Analytics user id
     * @param userId is the user id
     */
    @JavascriptInterface
    fun setUserId(userId: String) {
        // Applies to events Firebase Analytics logs from now on, including those from logEvent.
        SessionPrefs.getUserId()
        analytics.setUserId(userId)
    }

    /**
     * Used to set a string valued firebase analytics user attribute
     * @param name is the name of the property and val is the value
     */
    @JavascriptInterface
    fun setUserProperty(name: String, `val`: String?) {
        // A null value removes the property in Firebase Analytics.
        SessionPrefs.getUserId()
        analytics.setUserProperty(name, `val`)
    }

    /**
     * Sets the app language to the given language code and logs the selection.
     * @param langCode - language code
     */
    @JavascriptInterface
    fun setLocale(langCode: String) {
        // setLanguage stores the code before applyLocale applies it. The choice is then logged as
        // language_selected, with the code as category.
        val languageManager = LocalizedStrings.getInstance()
        languageManager.setLanguage(langCode)
        languageManager.applyLocale()

        // Log language selection event using EventLogger
        val userId = SessionPrefs.getUserId()
        val analyticsParams = mapOf(
            "action" to "language_selected",
            "category" to langCode,
            "label" to ""
        )
        EventLogger.logEvent(context, userId, analyticsParams)
    }

    /**
     * Stores the customer id and, when present, the sign up flag from the given JSON.
     * @param params - JSON with userId and optional extras
     */
    @JavascriptInterface
    fun setUser(params: String) {
        // userId is required: getString throws without it, and nothing is stored. signUp is only
        // written when extras contains that key, so an earlier stored value survives calls that
        // leave it out.
        try {
            val paramsJson = JSONObject(params)
            val userId = paramsJson.getString("userId")
            val extras = paramsJson.optJSONObject("extras")

            val isSignUp = extras?.takeIf { it.has("signUp") }
                ?.optBoolean("signUp", false)

            SessionPrefs.putString("customerId", userId)

            isSignUp?.let {
                SessionPrefs.putBoolean("signUp", it)
            }
        } catch (th: Throwable) {
            ErrorReporter.getInstance().recordException(th)
        }
    }

    /**
     * It retrieves the firebase config for the document provided in input.
     */
    @JavascriptInterface
    fun getFirebaseConfig(documentName: String): String {
        // Returns whatever the presenter's getFirebaseConfig yields for documentName.
        val activity = context as WebViewActivity
        return activity.getPresenter().getFirebaseConfig(documentName)
    }

    /**
     * Sign in or Links current user with custom auth token.
     * @param token - User auth token.
     */
    @JavascriptInterface
    fun signInWithCustomToken(token: String) {
        // Uses the CustomToken provider; a non-activity context ignores the call.
        val activity = context as? WebViewActivity
        activity?.signIn(SignInProvider.CustomToken, token)
    }

    /**
     * Returns the Firebase id token, forcing a refresh.
     */
    @JavascriptInterface
    fun getToken(): String {
        // Calls the presenter with an empty callback name and both flags true. getIdToken(params)
        // fills the same positions as (callback, forceRefresh, cache).
        val activity = context as WebViewActivity
        return activity.getPresenter().getIdToken("", true, true)
    }

    /**
     * Requests the current location. The result is sent to the given JS callback,
     * currentLocationDataWatcher by default.
     * @param params
     */
    @JavascriptInterface
    fun getCurrentLocation(params: String) {
        // Stores the request on the activity's bean and locationCallback, then starts
        // fetchCurrentLocation, which answers through that callback. wait and source are required:
        // without them getBoolean/getString throw, and the whole call is dropped before any fetch.
        // timer defaults to 0 and cacheExpiry to -1.
        val context = context
        if (context is WebViewActivity) {
            try {
                val jsonObj = JSONObject(params)
                context.getBean().waitForLocation = jsonObj.getBoolean("wait")
                context.getBean().source = jsonObj.getString("source")
                context.getBean().locationTimer = jsonObj.optLong("timer", 0)
                // takeIf catches an explicit empty string, which optString's default doesn't
                // cover.
                context.locationCallback = jsonObj.optString("jsCallbackFn", "currentLocationDataWatcher")
                    .takeIf(String::isNotEmpty) ?: "currentLocationDataWatcher"
                context.getBean().isCbReqOnLocationStatus = jsonObj.optBoolean("isCbReqOnLocationStatus", false)
                context.getBean().cacheExpiry = jsonObj.optInt("cacheExpiry", -1)
                context.fetchCurrentLocation()
                // Logged after the fetch is started, with the values as stored on the bean.
                AnalyticsTracker.logEvent(
                    "loc_fetch",
                    "get_current_location",
                    "",
                    params = mapOf(
                        "waitForLocation" to context.getBean().waitForLocation,
                        "source" to context.getBean().source,
                        "locationTimer" to context.getBean().locationTimer,
                        "isCbReqOnLocationStatus" to context.getBean().isCbReqOnLocationStatus,
                        "cacheExpiry" to context.getBean().cacheExpiry
                    )
                )
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Returns the location metadata for the given cache expiry and source.
     * @param params
     */
    @JavascriptInterface
    fun getLocationMetadata(params: String): String {
        // Returns LocationFetcher's metadata for cacheExpiry (default -1) and source, or an empty
        // string on any error.
        try {
            val jsonObj = JSONObject(params)
            val cacheExpiry: Int = jsonObj.optInt("cacheExpiry", -1)
            val source: String = jsonObj.optString("source", "")
            val context = context as WebViewActivity
            return LocationFetcher.getLocationMetadata(context, cacheExpiry, source)
        } catch (th: Throwable) {
            ErrorReporter.getInstance().recordException(th)
        }
        return ""
    }

    /**
     * Sends the location to the given JS callback
     * @param params
     */
    @JavascriptInterface
    fun getLocation(params: String) {
        // jsCallbackFn is required; without it nothing is sent and the error is reported.
        val ctx = context
        if (ctx is WebViewActivity) {
            try {
                val paramsJson = JSONObject(params)
                val callbackFn = paramsJson.getString("jsCallbackFn")
                ctx.callbackWithLocation(callbackFn)
            } catch (t: Throwable) {
                ErrorReporter.getInstance().recordException(t)
            }
        }
    }

    /**
     * Resolves an https VIEW intent with MATCH_DEFAULT_ONLY and returns the package of the chosen
     * activity. When no default browser is set, the system resolver may be returned instead. No
     * match gives an empty string.
     */
    @JavascriptInterface
    fun getDefaultBrowser(): String {
        var defaultBrowser = ""
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.lender.example/"))
            val resolveInfo = context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
            defaultBrowser = resolveInfo?.activityInfo?.packageName ?: ""
        } catch (th: Throwable) {
            ErrorReporter.getInstance().recordException(th)
        }
        return defaultBrowser
    }

    /**
     * It returns the referral data shared by user.
     * @return referral data
     */
    @JavascriptInterface
    fun getReferralData(): String {
        // Empty after logout or deleteReferralData, since both clear it.
        return AnalyticsTracker.referralData
    }

    @JavascriptInterface
    fun getPdcrVersion(): String {
        // Reads a number from the featureset remote config and returns it as a whole-number
        // string. It defaults to "2" when the entry is missing or not a number; 3.0 gives "3".
        val featureSet = MapPathResolver.getValue(AnalyticsTracker.getRemoteConfig("featureset") as Map<*, *>?, "")
        val pdcrConfig = featureSet as? Map<*, *>
        val pdcrVersion = (pdcrConfig ?: mapOf<Any, Any>())[""] as? Number
        return (pdcrVersion ?: 2).toInt().toString()
    }

    /**
     * Returns whether the PDCR dialog was already shown to the given user.
     */
    @JavascriptInterface
    fun isPdcrDisplayed(params: String): Boolean {
        // A blank or missing userId answers false without asking the activity. Parse errors are
        // reported and also answer false.
        return try {
            val userId = JSONObject(params).optString("userId", "")
            if (userId.isNotBlank()) {
                val context = context as WebViewActivity
                context.isDialogPdcrShownOnce(userId)
            } else false
        } catch (e: Throwable) {
            ErrorReporter.getInstance().recordException(e)
            false
        }
    }

    /**
     * This interface method is to support PDCR elements
     * @param params
     */
    @JavascriptInterface
    fun startPdcr(params: String) {
        // Needs both jsCallbackFn and userId; if either is blank, the call ends quietly. Otherwise
        // it logs app_permissions with the request fields and the PDCR feature flags, then starts
        // the activity's permission flow with that same map.
        try {
            with(JSONObject(params)) {
                val callbackFn = optString("jsCallbackFn")
                val userId = optString("userId", "")
                // return@with leaves only the with block, which is also the end of the method.
                if (callbackFn.isBlank() || userId.isBlank()) return@with
                val userState = optString("userState", "")
                val flow = optString("flow", "")
                val source = optString("source", "")

                val eventParams = mutableMapOf<String, Any>(
                    "source" to source,
                    "userState" to userState,
                    "flow" to flow,
                    "isAlwaysShowPdcrEnabled" to FeatureFlags.isAlwaysShowPdcrEnabled(),
                    "pdcrVersion" to FeatureFlags.getPdcrVersion(),
                    "userId" to userId
                )

                AnalyticsTracker.logEvent(
                    "app_permissions",
                    "",
                    "",
                    params = eventParams
                )

                (context as WebViewActivity).requestPermissionFlow(
                    callbackFn = callbackFn,
                    userId = userId,
                    params = eventParams
                )
            }
        } catch (e: Throwable) {
            ErrorReporter.getInstance().recordException(e)
        }
    }


    // ═══════════════════════════════════════════════════════════════
    // App Management & Navigation
    // ═══════════════════════════════════════════════════════════════

    @JavascriptInterface
    fun updateApp(params: String) {
        // Builds an UpdateInfo from the request, keeps it as the activity's webConfig, and hands
        // it to networkHelper.startUpdate with a WebViewNotifCallback. force defaults to true, so
        // a request without it is treated as mandatory. A null networkHelper skips the start
        // silently, and bad JSON is dropped.
        try {
            val jsonData = JSONObject(params)
            val forceUpd = jsonData.optBoolean("force", true)
            val versionCode = jsonData.optInt("currentVersionCode", 0)
            val version = jsonData.optString("currentVersionName", "")
            val storeURL = jsonData.optString("storeURL", "")

            // Extract eventData object and convert to JSON string; a missing one gives "{}"
            val eventData = jsonData.optJSONObject("eventData")?.toString() ?: "{}"

            val out = UpdateInfo(
                mandatory = forceUpd,
                storeUrl = storeURL,
                versionName = version,
                versionCode = versionCode,
                eventData = eventData
            )

            val context = context
            if (context is WebViewActivity) {
                context.webConfig = out
                context.networkHelper?.startUpdate(out, WebViewNotifCallback(context))
            }

        } catch (th: Exception) {
        }
    }

    /**
     * When jsCallbackFn is given, that function immediately receives a failed response with code
     * "404" and empty errCode and errMsg. Nothing else is started.
     */
    @JavascriptInterface
    fun startExpenseManager(params: String) {
        val context = context
        try {
            val jsonObject = JSONObject(params)
            val callbackName = jsonObject.optString("jsCallbackFn")
            if (callbackName.isNotEmpty()) {
                val responseMap = JsonObject().apply {
                    addProperty("errCode", "")
                    addProperty("errMsg", "")
                }

                val responseJson = gson.toJson(
                    BridgeResponse(
                        "failed", "404", responseMap
                    )
                )

                val activity = context as WebViewActivity
                activity.evaluateJs("javascript:$callbackName($responseJson)")
            }
        } catch (e: Exception) {
            ErrorReporter.getInstance().recordException(e)
        }
    }

    /**
     * Keeps a map on the activity from callback name to page source, and one StateListener while
     * subscriptions may exist. Register adds an entry only when both source and callback are
     * non-blank. Unregister with both removes that one entry; any other unregister clears every
     * entry. Example: registering A→home and B→home, then unregistering with source home and no
     * callback, clears both.
     */
    @JavascriptInterface
    fun subscribeLifecycleAware(params: String) {
        val context = context
        if (context is WebViewActivity) {
            try {
                val jsonObject = JSONObject(params)
                val register = jsonObject.optBoolean("register", false)
                val callbackFn = jsonObject.optString("jsCallbackFn", "")
                val pageLabel = jsonObject.optString("source", "")

                if (register) {
                    if (!pageLabel.isBlank() && callbackFn.isNotBlank()) {
                        context.lifecycleAwareCallbacks[callbackFn] = pageLabel
                    }
                } else {
                    if (!pageLabel.isBlank()) {
                        if (callbackFn.isNotBlank()) {
                            context.lifecycleAwareCallbacks.remove(callbackFn)
                        } else {
                            context.lifecycleAwareCallbacks.clear()
                        }
                    } else {
                        context.lifecycleAwareCallbacks.clear()
                    }
                }

                if (register) {
                    // An existing listener is reused, so repeated registrations share one
                    // instance.
                    if (context.lifecycleAwareListener == null) {
                        context.lifecycleAwareListener = StateListener(context)
                    }
                } else if (context.lifecycleAwareCallbacks.isEmpty()) {
                    context.lifecycleAwareListener = null
                }
            } catch (exception: Throwable) {
                ErrorReporter.getInstance().recordException(exception)
                if (context.lifecycleAwareCallbacks.isEmpty()) {
                    context.lifecycleAwareListener = null
                }
            }
        }
    }

    /**
     * Registers or unregisters the JS callback for the Play verdict
     * @param params
     */
    @JavascriptInterface
    fun subscribeForPlayVerdict(params: String) {
        // Passes the callback and register flag to the activity. On any error it calls
        // subscribePlayVerdict with an empty name and false.
        val context = context
        if (context is WebViewActivity) {
            try {
                val jsonObject = JSONObject(params)
                val register = jsonObject.optBoolean("register", false)
                val jsCallBackFn = jsonObject.optString("jsCallbackFn", "")
                context.subscribePlayVerdict(jsCallBackFn, register)
            } catch (th: Throwable) {
                ErrorReporter.getInstance().recordException(th)
                context.subscribePlayVerdict("", false)
            }
        }
    }

    /**
     * Same contract as subscribeForPlayVerdict, applied to id token updates.
     */
    @JavascriptInterface
    fun subscribeIdTokenListener(params: String) {
        val context = context
        if (context is WebViewActivity) {
            try {
                val jsonObject = JSONObject(params)
                val register = jsonObject.optBoolean("register", false)
                val jsCallBackFn = jsonObject.optString("jsCallbackFn", "")
                context.subscribeIdToken(jsCallBackFn, register)
            } catch (th: Throwable) {
                ErrorReporter.getInstance().recordException(th)
                context.subscribeIdToken("", false)
            }
        }
    }

// ═══════════════════════════════════════════════════════════════
// UI & View Management
// ═══════════════════════════════════════════════════════════════

    @JavascriptInterface
    fun setWebViewLayerType(type: String) {
        // Maps "none" to 0 and "software" to 1; every other string, including a typo, becomes 2.
        // These are the View.LAYER_TYPE_NONE, SOFTWARE and HARDWARE values that
        // getWebViewLayerType reads back.
        val layerTypeInt = if (type == "none") 0 else if (type == "software") 1 else 2
        val context = context
        if (context is WebViewActivity) {
            context.applyWebViewLayerType(layerTypeInt)
        }
    }

    @JavascriptInterface
    fun getWebViewLayerType(): String {
        // Reads the layer type of binding.webBrowser. A missing binding or view reports "none",
        // and a non-activity context reports "hardware".
        val type: String
        var layer = View.LAYER_TYPE_NONE
        val context = context
        if (context is WebViewActivity) {
            val webViewContainer = context.binding?.webBrowser
            layer = webViewContainer?.layerType ?: View.LAYER_TYPE_NONE

            type = when (layer) {
                View.LAYER_TYPE_NONE -> "none"
                View.LAYER_TYPE_SOFTWARE -> "software"
                else -> "hardware"
            }
        } else {
            type = "hardware"
        }
        return type
    }

    /**
     * Sets WvMetadata for error handling and analytics
     * @param params JSON string containing source and redirectUrl
     */
    @JavascriptInterface
    fun setWvMetadata(params: String) {
        // Runs only when the remote flag is on. It resets WebViewRetryManager, stores source, and
        // stores redirectUrl as lastSource, the page DownloadStateReset reloads. It then logs the
        // metadata with the URL cut to its first 99 characters.
        try {
            if (!RemoteConfig.isWvMetadataEnabled()) {
                return
            }

            // Reset WebViewRetryManager state before storing the new metadata
            WebViewRetryManager.reset(true)

            val jsonObject = JSONObject(params)
            val redirectUrl = jsonObject.optString("redirectUrl", "")
            val source = jsonObject.optString("source", "")
            val analyticsId = jsonObject.optString("", "")

            // Store the metadata in WebViewRetryManager
            WebViewRetryManager.source = source
            WebViewRetryManager.lastSource = redirectUrl

            AnalyticsTracker.logEvent(
                "",
                "primary_wv",
                "",
                action = "metadata",
                params = mapOf(
                    "source" to source,
                    "redirect_url" to redirectUrl.take(99),
                    "" to analyticsId
                )
            )
        } catch (th: Throwable) {
            ErrorReporter.getInstance().recordException(th)
        }
    }

    /**
     * To open the date picker dialog.
     */
    @JavascriptInterface
    fun openDatePicker() {
        val activity = context as WebViewActivity
        // The dialog is built and shown on the UI thread, not on the bridge's.
        activity.runOnUiThread { showDatePicker(activity) }
    }

    /**
     * Builds a date picker that starts at the current date, with the selectable range limited from
     * 60 years ago to 17 years ago, both counted from now in whole years. The chosen date goes to
     * DatePickerListener along with this calendar.
     */
    private fun showDatePicker(activity: WebViewActivity) {
        val calendar: Calendar = Calendar.getInstance()
        val today: Calendar = Calendar.getInstance()
        today.add(Calendar.YEAR, -17)
        val earliestDob: Calendar = Calendar.getInstance()
        earliestDob.add(Calendar.YEAR, -60)
        val myDateListener = DatePickerListener(calendar, activity)
        val datePickerDialog: DatePickerDialog
        val sdkVersion: Int = Build.VERSION.SDK_INT

        // Android N exactly gets the dialog without a theme argument. Lollipop and later otherwise
        // use CustomDatePickerDialog, and older versions pass the theme id 2.
        datePickerDialog = if (sdkVersion == Build.VERSION_CODES.N) {
            DatePickerDialog(
                activity,
                myDateListener,
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
            )
        } else {
            // SDK >=21 && SDK! = 24
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                DatePickerDialog(
                    activity,
                    R.style.CustomDatePickerDialog,
                    myDateListener,
                    calendar[Calendar.YEAR],
                    calendar[Calendar.MONTH],
                    calendar[Calendar.DAY_OF_MONTH]
                )
            } else {
                // SDK < 21
                DatePickerDialog(
                    activity,
                    2,
                    myDateListener,
                    calendar[Calendar.YEAR],
                    calendar[Calendar.MONTH],
                    calendar[Calendar.DAY_OF_MONTH]
                )
            }
        }
        // maxDate is set before minDate. An initial date outside the range is shown clamped by the
        // DatePicker.
        datePickerDialog.datePicker.maxDate = today.timeInMillis
        datePickerDialog.datePicker.minDate = earliestDob.timeInMillis
        datePickerDialog.show()
    }

    @JavascriptInterface
    fun copyTextToClipboard(text: String) {
        // Copies text as a plain-text clip labeled "text" and shows the localized confirmation
        // toast. Without a clipboard service, nothing happens.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
            val activity = context as WebViewActivity
            activity.showToast(
                LocalizedStrings.getInstance()
                    .getString(
                        context.applicationContext,
                        "text_copied_successfully"
                    )
            )
        }
    }

    @JavascriptInterface
    fun getTextFromClipboard(): String {
        // Returns the first item's text, or an empty string when there is no clip, no items or no
        // text. From Android 10, only the focused app or the default keyboard can read the
        // clipboard.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            if ((clipboard.primaryClip?.itemCount ?: 0) > 0) {
                val primaryClip = clipboard.primaryClip
                return primaryClip?.getItemAt(0)?.text?.toString() ?: ""
            }
        }
        return ""
    }

     // ═══════════════════════════════════════════════════════════════
     // Permission Checks
     // ═══════════════════════════════════════════════════════════════

    @JavascriptInterface
    fun isPermissionGranted(name: String): Boolean {
        // Delegates the check for the permission name to LocationFetcher with the activity.
        val activity = context as WebViewActivity
        return LocationFetcher.isPermissionGranted(activity, name)
    }

    /**
     * Gets the notification permission status and related information
     * @return JSON string containing permission status details
     */
    @JavascriptInterface
    fun getNotifPermissionStatus(): String {
        // Below Android 13 there is no runtime notification permission, so an empty string is
        // returned. Otherwise it returns JSON with string values: grant state, neverAskAgain,
        // stored request count and last request time, the retry delay and exhaustion flags,
        // whether a request may be made now, and the OS version. The same fields are logged as an
        // app_permissions event; any error gives an empty string.
        val sdkVersion = Build.VERSION.SDK_INT
        if (sdkVersion < Build.VERSION_CODES.TIRAMISU) {
            return ""
        }

        return try {
            val statusJson = JsonObject()
            val isGranted = NotifPermissionHelper.isPermissionGranted(context)
            val activity = context as WebViewActivity
            val canShowRationale = androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.POST_NOTIFICATIONS)
            val requestCount = SessionPrefs.getLong("notifPermRequestCount")
            val lastRequestTime = SessionPrefs.getLong("notifPermLastRequestTime")
            val retryDelayInDays = FeatureFlags.getNotifRetryDelayDays()
            val ignoreSysPermExhaust = FeatureFlags.ignoreSysPermExhaust()
            val canRequestPermission = NotifPermissionHelper.canRequestPermission(activity, "fe_trigger")
            statusJson.addProperty("isGranted", isGranted.toString())
            // neverAskAgain is the negation of shouldShowRequestPermissionRationale, so it also
            // reads "true" before the first request, when no rationale is suggested yet.
            statusJson.addProperty("neverAskAgain", (!canShowRationale).toString())
            statusJson.addProperty("requestCount", requestCount.toString())
            statusJson.addProperty("lastRequestTime", lastRequestTime.toString())
            statusJson.addProperty("retryDelayInDays", retryDelayInDays.toString())
            statusJson.addProperty("ignoreSysPermExhaust", ignoreSysPermExhaust.toString())
            statusJson.addProperty("canRequestPermission", canRequestPermission.toString())
            statusJson.addProperty("osVersion", sdkVersion.toString())

            val eventParams = LinkedHashMap<String, Any>()
            for ((key, value) in statusJson.entrySet()) {
                // The values here are JsonElements, so the event receives JSON primitives rather
                // than plain strings.
                eventParams[key] = value
            }
            AnalyticsTracker.logEvent(
                "app_permissions",
                "android.permission.POST_NOTIFICATIONS",
                "",
                action = "notif_permission_status",
                params = eventParams
            )
            gson.toJson(statusJson)!!
        } catch (th: Throwable) {
            ""
        }
    }

    /**
     * Prepares the upload bean from the given JSON and opens the document picker
     * @param params JSON with docTitle, jsCallbackFn, allowedMimeType and isCbDataReq
     */
    @JavascriptInterface
    fun fetchDocAndUpload(params: String) {
        // Prepares the activity's bean for a document picker upload and opens the picker.
        // docTitle, jsCallbackFn and allowedMimeType are required; a missing one throws
        // JSONException and ends the call before commit. uid comes from the signed-in Firebase
        // user, or "0" when there is none.
        try {
            val jsonObject = JSONObject(params)
            val activity = context as WebViewActivity

            activity.bean.uid = FirebaseAuth.getInstance().uid ?: "0"
            activity.getBean().docTitle = jsonObject.getString("docTitle")

            activity.jsCallback = jsonObject.getString("jsCallbackFn")

            activity.allowedMimeType = jsonObject.getString("allowedMimeType")
            activity.getBean().isCbDataReq = jsonObject.optBoolean("isCbDataReq", false)


            // The fixed flags overwrite values an earlier upload left on the shared bean. commit
            // runs once every field is set and before the picker opens.
            activity.getBean().showToast = true
            activity.getBean().reload = true
            activity.getBean().feParams = ""
            activity.getBean().isEsign = false
            activity.getBean().hideLoader = false
            activity.getBean().isLiveness = false
            activity.getBean().suppressError = false
            activity.getBean().commit()
            activity.openDocumentPicker()

        } catch (e: JSONException) {
            SessionPrefs.getUserId()
            return
        }

    }

    @JavascriptInterface
    fun registerNetworkConnectionListener(params: String) {
        // Does nothing unless the network listener flag is on. register true stores a
        // WebViewBridgeContext holding the callback name as the activity's sessionCallback and
        // applies suppressDialog. register false, or a parse error, clears it and resets
        // skipDialog to false. skipDialog is shared with subscribeNetworkConnectionChange, so
        // whichever of the two runs last sets it.
        val context = context

        if (!FeatureFlags.isNetworkListenerEnabled()) {
            return
        }

        try {
            val jsonObject = JSONObject(params)
            val register = jsonObject.optBoolean("register", false)
            val callbackName = jsonObject.optString("jsCallbackFn", "")
            val skipDialog = if (register) jsonObject.optBoolean("suppressDialog", false) else false

            if (context is WebViewActivity) {
                context.sessionCallback = if (register) WebViewBridgeContext(context, callbackName) else null
                context.skipDialog = skipDialog
            }
        } catch (exception: Exception) {
            if (context is WebViewActivity) {
                context.sessionCallback = null
                context.skipDialog = false
            }
        }
    }

    /**
     * Method used to listen to network changes on webview or other specific network changes
     * @param params - input data
     */
    @JavascriptInterface
    fun subscribeNetworkConnectionChange(params: String) {
        // Keeps networkChangeCallbacks the way subscribeLifecycleAware keeps its map. Register
        // adds callback→source when both are non-blank. Unregister with both removes one entry;
        // otherwise it clears every entry. Does nothing unless the network listener flag is on.
        val context = context

        if (!FeatureFlags.isNetworkListenerEnabled()) {
            return
        }

        try {
            if (context is WebViewActivity) {
                val jsonObject = JSONObject(params)
                val register = jsonObject.optBoolean("register", false)
                val callbackName = jsonObject.optString("jsCallbackFn", "")
                val pageLabel = jsonObject.optString("source", "")
                val skipDialog = jsonObject.optBoolean("suppressDialog", false)

                if (register) {
                    if (pageLabel.isNotBlank() && callbackName.isNotBlank()) {
                        context.networkChangeCallbacks[callbackName] = pageLabel
                    }
                } else {
                    if (pageLabel.isNotBlank()) {
                        if (callbackName.isNotBlank()) {
                            context.networkChangeCallbacks.remove(callbackName)
                        } else {
                            context.networkChangeCallbacks.clear()
                        }
                    } else {
                        context.networkChangeCallbacks.clear()
                    }
                }

                // One StateListenerGroup is created on the first register and reused. Example:
                // register A, register B, then unregister A leaves B, so the listener stays.
                // skipDialog follows suppressDialog on register and resets to false on unregister.
                context.networkChangeListener = if (register) context.networkChangeListener ?: StateListenerGroup(context)
                else if (context.networkChangeCallbacks.isEmpty()) null else context.networkChangeListener
                context.skipDialog = if (register) skipDialog else false
            }
        } catch (exception: Exception) {
            if (context is WebViewActivity) {
                if (context.networkChangeCallbacks.isEmpty()) {
                    context.networkChangeListener = null
                }
                context.skipDialog = false
            }
        }
    }

    /**
     * Acquires a wake lock for the given timeout and level, or releases the held one.
     */
    @JavascriptInterface
    fun requestWakeLock(params: String) {
        // requestType acquire passes wlLevel (default 26) and a timeout to the activity; a missing
        // or 0 timeout uses the feature flag's value. Any other requestType, including a missing
        // one, releases instead. A release happens only when the release flag is on and a lock is
        // held, after which the field is cleared.
        val context = context
        try {
            val dataObj = JSONObject(params)
            val type = dataObj.optString("requestType", "release")
            if (context is WebViewActivity) {
                if (type == "acquire") {
                    var timeout = dataObj.optLong("timeout", FeatureFlags.getWakeLockTimeout())
                    val flags = dataObj.optInt("wlLevel", 26)
                    if (timeout == 0L) {
                        timeout = FeatureFlags.getWakeLockTimeout()
                    }
                    context.acquireWakeLock(flags, timeout)
                } else {
                    val activity = context
                    try {
                        if (FeatureFlags.isWakeLockReleaseEnabled()) {
                            val wl = activity.wakeLock
                            if (wl?.isHeld == true) {
                                wl.release()
                                activity.wakeLock = null
                            }
                        }
                    } catch (th: Throwable) {
                        ErrorReporter.getInstance().recordException(th)
                    }
                }
            }
        } catch (exception: Throwable) {
            ErrorReporter.getInstance().recordException(exception)
        }
    }

    @JavascriptInterface
    fun startEsign(params: String) {
    }

    /**
     * Returns the content set for sharing
     */
    @JavascriptInterface
    fun getShareContent(): String {
        // Returns the shareContent the activity currently holds.
        val activity = context as WebViewActivity
        return activity.shareContent
    }

    /**
     * Starts the SMS Retriever so the OTP can be read automatically, when enabled in remote config.
     */
    @JavascriptInterface
    fun onOTPRequested() {
        // Starts the Play services SMS Retriever and always logs otp_requested, whether or not
        // retrieval was started.
        val activity = context as WebViewActivity

        // SMS retrieval is enabled unless remote config says otherwise
        var otpAutoFillConfig: Any? = AnalyticsTracker.getRemoteConfig("configs")
        for (keyPath in "valuesMap/otpAutoFill".split("/")) {
            if (otpAutoFillConfig is Map<*, *>) {
                otpAutoFillConfig = otpAutoFillConfig[keyPath]
            }
        }
        // A missing or non-boolean flag counts as enabled.
        val isSmsRetreivalEnabled =
            ((otpAutoFillConfig as? Map<*, *>) ?: mapOf<Any, Any>())["isSmsRetreivalEnabled"] as? Boolean
                ?: true

        if (isSmsRetreivalEnabled) {
            val otpListener = OtpReceivedListener(activity)
            var urlsConfig: Any? = AnalyticsTracker.getRemoteConfig("configs")
            for (keyPath in "urls".split("/")) {
                if (urlsConfig is Map<*, *>) {
                    urlsConfig = urlsConfig[keyPath]
                }
            }
            // A missing otpRegex is stored as an empty string; it is set before the retriever
            // starts, so the receiver sees the current pattern.
            val otpRegex = ((urlsConfig as? Map<*, *>) ?: mapOf<Any, Any>())["otpRegex"] as String? ?: ""

            SmsRetreivalReceiver.otpRegex = otpRegex

            // A listener that is already set is kept, so the one created above is used only when
            // none exists.
            if (SmsRetreivalReceiver.listener == null) {
                SmsRetreivalReceiver.listener = otpListener
            }

            val task = SmsRetriever.getClient(activity).startSmsRetriever()

            // Success and failure of the start are reported to the activity; the OTP itself
            // arrives later through the receiver.
            task.addOnSuccessListener {
                activity.onSmsRetrieverStarted()
            }

            task.addOnFailureListener {
                activity.onSmsRetrieverFailed(it)
            }
        }

        // Log OTP autofill request event
        try {
            AnalyticsTracker.logEvent("otp_autofill", "otp_requested", "")
        } catch (th: Throwable) {
        }
    }

    /**
     * Only from Android S, where communication devices exist. Earlier versions do nothing.
     */
    @JavascriptInterface
    fun clearCommunicationDevice() {
        val helper = AudioHelper.getInstance(context)
        if (helper != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    helper.audioManager?.clearCommunicationDevice()
                }
            } catch (th: Throwable) {
                ErrorReporter.getInstance().recordException(th)
            }
        }
    }

    /**
     * Clears referral data in both prefs and memory, the same two steps logout performs. Errors
     * are swallowed.
     */
    @JavascriptInterface
    fun deleteReferralData() {
        try {
            SessionPrefs.prefs?.edit()?.putString("referralData", null)?.apply()
            AnalyticsTracker.referralData = ""
        } catch (th: Throwable) {
        }
    }

    @JavascriptInterface
    fun doUpiPayment(paymentParams: String, paymentMode: String) {
    }

    /**
     * Stores url, callback and autoOpen on the activity's bean and starts
     * WebViewActivity.downloadFile. When the download finishes, DownloadCompleteAction calls that
     * callback with '200' or '461'. Errors are dropped.
     */
    @JavascriptInterface
    fun downloadFile(params: String) {
        SessionPrefs.getUserId()
        try {
            val jsonObject = JSONObject(params)
            val url = jsonObject.optString("url", "")
            val callback = jsonObject.optString("callback", "")
            val autoOpen = jsonObject.optBoolean("autoOpen", false)
            val context = context
            if (context is WebViewActivity) {
                context.getBean().downloadUrl = url
                context.getBean().downloadCallback = callback
                context.getBean().autoOpenDownload = autoOpen
                WebViewActivity.downloadFile(context)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Requests the given account details (mobile, email hint or email) for a Google account.
     * A failure response is sent when no request type could be handled.
     */
    @JavascriptInterface
    fun getAccountInfo(params: String) {
        // Handles only accountType google. The requestType array is tried in order. mobile or
        // email_hint asks the activity for a hint; email starts the sign-in intent with request
        // code 27. Those flows answer later on their own. This method sends a failed "404"
        // response right away only for another account type, no recognised type, or bad JSON.
        val activity = context as WebViewActivity
        var response: BridgeResponse<AccountInfo>? = null
        try {
            val jsonObject = JSONObject(params)
            val accountType = jsonObject.optString("accountType", "")
            val requestTypes = jsonObject.optJSONArray("requestType")
            activity.jsCallback = jsonObject.optString("jsCallbackFn", "")
            if (accountType == "google") {
                var handled = false
                if (requestTypes != null) {
                    val requestTypeList =
                        activity.gson.fromJson(requestTypes.toString(), Array<String>::class.java)?.toList()
                    if (requestTypeList != null) {
                        // any stops at the first recognised type, so ["email", "mobile"] starts
                        // only the email sign-in.
                        handled = requestTypeList.any { requestType ->
                            when (requestType) {
                                "mobile", "email_hint" -> {
                                    activity.requestHint(requestType)
                                    true
                                }
                                "email" -> {
                                    val intent = activity.getSignInClient()?.signInIntent
                                    if (intent != null) {
                                        activity.startActivityForResult(intent, 27)
                                    }
                                    true
                                }
                                else -> false
                            }
                        }
                    }
                }
                if (!handled) {
                    response = BridgeResponse("failed", "404", AccountInfo())
                }
            } else {
                response = BridgeResponse("failed", "404", AccountInfo())
            }
        } catch (e: Exception) {
            response = BridgeResponse("failed", "404", AccountInfo())
        }
        if (response != null) {
            activity.sendAccountInfoResponse(response)
        }
    }

    /**
     * Unread inbox count as a string; "0" when CleverTap is disabled or has no default instance.
     */
    @JavascriptInterface
    fun getAppInboxUnreadMessageCount(): String {
        val unreadCount = if (FeatureFlags.isCleverTapEnabled()) {
            CleverTapAPI.getDefaultInstance(context, null)?.inboxMessageUnreadCount ?: 0
        } else {
            0
        }
        return unreadCount.toString()
    }

    /**
     * Returns AuthDetail JSON with the in-memory token and expiry, or "401" when no token is
     * cached, e.g. after logout clears it. No refresh is attempted; getIdToken does that.
     */
    @JavascriptInterface
    fun getCachedIdToken(): String {
        val idToken = SessionState.idToken
        return if (idToken.isNotBlank()) {
            gson.toJson(AuthDetail(idToken, SessionState.tokenExpiry))!!
        } else {
            "401"
        }
    }

    /**
     * Returns the deep link content the activity currently holds.
     */
    @JavascriptInterface
    fun getDeepLinkingContent(): String {
        val activity = context as WebViewActivity
        return activity.deepLinkContent
    }

    /**
     * Serialized settings info, or an empty string when the collected info is empty.
     */
    @JavascriptInterface
    fun getDeveloperSettingsInfo(): String {
        val settingsInfo = DeveloperSettings.getSettingsInfo(context)
        return if (settingsInfo.isNotEmpty()) gson.toJson(settingsInfo)!! else ""
    }

    @JavascriptInterface
    fun getEsignDeviceIdentifier(): String {
        return ""
    }

    /**
     * Reads forceRefresh (default false), cache (default true) and jsCallbackFn, then logs the
     * request. Bad JSON keeps those defaults instead of failing, so the presenter is still asked
     * for a token.
     */
    @JavascriptInterface
    fun getIdToken(params: String): String {
        var forceRefresh = false
        var useCache = true
        var jsCallbackFn = ""
        try {
            val jsonObject = JSONObject(params)
            forceRefresh = jsonObject.optBoolean("forceRefresh", false)
            useCache = jsonObject.optBoolean("cache", true)
            jsCallbackFn = jsonObject.optString("jsCallbackFn", "")
            try {
                val eventParams = LinkedHashMap<String, Any>()
                eventParams["forceRefresh"] = forceRefresh
                eventParams["cache"] = useCache
                eventParams["jsCallbackFn"] = jsCallbackFn
                AnalyticsTracker.logEvent("fb_token_refresh", "getIdToken", "", params = eventParams)
            } catch (th: Throwable) {
            }
        } catch (th: Throwable) {
        }
        val activity = context as WebViewActivity
        return activity.getPresenter().getIdToken(jsCallbackFn, forceRefresh, useCache)
    }

    /**
     * Merges the analytics ids, as an attribution map, with the install referrer data. Referrer
     * keys overwrite ids of the same name. Any failure gives an empty string.
     */
    @JavascriptInterface
    fun getInstallAttributionData(): String {
        return try {
            val activity = context as WebViewActivity
            val attributionData = activity.getAnalyticsIds().toAttributionMap()
            attributionData.putAll(activity.getInstallReferrerData())
            gson.toJson(attributionData)!!
        } catch (th: Throwable) {
            ""
        }
    }

    /**
     * Sends the network info to the given JS callback, or starts the detailed check on the UI thread.
     * @return 206 while a detailed check is in progress, 200 on success and 204 on failure
     */
    @JavascriptInterface
    fun getNetworkInfo(params: String): String {
        // For requestType detail, fetchNetworkDetails is posted to the UI thread and the activity
        // delivers the details. The call returns "206" if sampling or fetching is reported as
        // running, else "200". Any other type sends BitRateSamplingManager's network info to
        // jsCallbackFn right away and returns "200". Errors return "204".
        val activity = context as WebViewActivity
        return try {
            val jsonObject = JSONObject(params)
            val jsCallbackFn = jsonObject.optString("jsCallbackFn", "")
            if (jsonObject.optString("requestType", "") == "detail") {
                activity.runOnUiThread {
                    activity.fetchNetworkDetails(params)
                }
                if (BitRateSamplingManager.isSampling || BitRateSamplingManager.isFetching) {
                    return "206"
                }
            } else {
                val networkInfo = BitRateSamplingManager.getNetworkInfo(activity)
                activity.evaluateJs("javascript:" + jsCallbackFn + "(" + activity.gson.toJson(networkInfo) + ")")
            }
            "200"
        } catch (th: Throwable) {
            ErrorReporter.getInstance().recordException(th)
            "204"
        }
    }

    @JavascriptInterface
    fun isLocationEnabled(): Boolean {
        return LocationFetcher.isLocationEnabled(context, false)
    }

    @JavascriptInterface
    fun isLoggedIn(): Boolean {
        return FirebaseTokenManager.isLoggedIn()
    }

    /**
     * Creates the shared VKYCTerminationHandler on first use under a class lock, then asks it
     * whether its service is running. registerVkycTerminationSvc uses the same idiom, so both
     * methods work with one instance.
     */
    @JavascriptInterface
    fun isVkycTerminationSvcRunning(): Boolean {
        if (VKYCTerminationHandler.instance == null) {
            synchronized(VKYCTerminationHandler::class.java) {
                if (VKYCTerminationHandler.instance == null) {
                    VKYCTerminationHandler.instance = VKYCTerminationHandler()
                }
            }
        }
        val handler = VKYCTerminationHandler.instance as VKYCTerminationHandler
        return handler.isServiceRunning()
    }

    /**
     * Loads a url, html or form post in the WebView as described by the given JSON.
     */
    @JavascriptInterface
    fun loadUrl(params: String) {
        // Loads content in the activity from callback, type and data, all three required. html and
        // url pass data with an empty body. Any other type is ignored after the callback has been
        // stored. autoFillEnable defaults to true and closeOnError to false.
        SessionPrefs.getUserId()
        try {
            if (params.isNotEmpty()) {
                val jsonObject = JSONObject(params)
                val activity = context as WebViewActivity
                activity.loadUrlCallback = jsonObject.getString("callback")
                val type = jsonObject.getString("type")
                val data = jsonObject.getString("data")
                val autoFillEnable = jsonObject.optBoolean("autoFillEnable", true)
                val closeOnError = jsonObject.optBoolean("closeOnError", false)
                when (type) {
                    "post" -> {
                        var postData = ""
                        // post turns the params object into a form body: each value is URL-encoded
                        // as UTF-8 and the pairs are joined with &. Example: {"a":"x y","b":"1"}
                        // gives a=x+y&b=1.
                        val postParams = JSONObject(jsonObject.getString("params"))
                        val keys = postParams.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            postData = postData + "&" + key + "=" + URLEncoder.encode(postParams.getString(key), "UTF-8")
                        }
                        // removePrefix drops the leading & added before the first pair; an empty
                        // params object gives an empty body.
                        activity.loadContent(type, data, postData.removePrefix("&"), autoFillEnable, closeOnError)
                    }
                    "html", "url" -> {
                        activity.loadContent(type, data, "", autoFillEnable, closeOnError)
                    }
                }
            }
        } catch (e: Exception) {
            ErrorReporter.getInstance().recordException(e)
        }
    }

    /**
     * type must be an exact SignInProvider name; valueOf throws for any other string.
     */
    @JavascriptInterface
    fun onSignClicked(type: String) {
        val context = context
        if (context is WebViewActivity) {
            context.signIn(SignInProvider.valueOf(type), null)
        }
    }

    @JavascriptInterface
    fun openAppInbox() {
        try {
            // Shows the CleverTap inbox with localized offers and transactions tabs and a
            // localized title, only when CleverTap is enabled. Errors are dropped.
            if (FeatureFlags.isCleverTapEnabled()) {
                val tabs = ArrayList<String>()
                tabs.add(AppInboxStrings.getString(context, "appinbox_offers"))
                tabs.add(AppInboxStrings.getString(context, "appinbox_transactions"))
                val config = CTInboxStyleConfig()
                // At most two tabs are shown
                if (tabs.size > 0) {
                    config.tabs = if (tabs.size > 2) ArrayList(tabs.subList(0, 2)) else tabs
                }
                config.navBarTitle = LocalizedStrings.getInstance().getString(context, "appinbox_title")
                CleverTapAPI.getDefaultInstance(context, null)?.showAppInbox(config)
            }
        } catch (e: Exception) {
            SessionPrefs.getUserId()
        }
    }

    /**
     * Hands link to whichever app handles a VIEW intent; no handler or a bad link is ignored.
     */
    @JavascriptInterface
    fun openInBrowser(link: String) {
        try {
            val intent = Intent("android.intent.action.VIEW", Uri.parse(link))
            context.startActivity(intent)
        } catch (e: Exception) {
        }
    }

    /**
     * Depending on the lowercased manufacturer name, opens either the manufacturer screen through
     * PermissionHelper or the app's own settings through openAppSettings(null).
     */
    @JavascriptInterface
    fun openSettings() {
        val activity = context as WebViewActivity
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())
        if ("" == manufacturer) {
            PermissionHelper.openManufacturerSettings(activity)
        } else {
            activity.openAppSettings(null)
        }
    }

    /**
     * Opens uri in packageName through a chooser titled with the localized pay_with text, using
     * request code 28. The payment app's answer therefore comes back through the activity's
     * onActivityResult.
     */
    @JavascriptInterface
    fun openUPIapp(uri: String, packageName: String) {
        val activity = context as WebViewActivity
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        intent.data = Uri.parse(uri)
        intent.setPackage(packageName)
        activity.startActivityForResult(Intent.createChooser(intent, activity.getLocalizedText("pay_with")), 28)
    }

    /**
     * Opens url, in pkgName when one is given, and returns a serialized BridgeResponse. Success is
     * "200" with empty data. Failure is "404" with the exception message under error, e.g. for a
     * missing url key or when no app handles the intent.
     */
    @JavascriptInterface
    fun openUrl(params: String): String {
        val responseData = JsonObject()
        val response: BridgeResponse<*> = try {
            val jsonObject = JSONObject(params)
            val url = jsonObject.getString("url")
            val pkgName = jsonObject.optString("pkgName", "")
            val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
            if (pkgName.isBlank()) {
                context.startActivity(intent)
            } else {
                intent.setPackage(pkgName)
                context.startActivity(intent)
            }
            BridgeResponse("success", "200", responseData)
        } catch (th: Throwable) {
            ErrorReporter.getInstance().recordException(th)
            th.localizedMessage?.let { responseData.addProperty("error", it) }
            BridgeResponse("failed", "404", responseData)
        }
        return gson.toJson(response)
    }

    /**
     * Prepares the bean for a payslip picker upload. Bad JSON ends quietly, but a missing uid,
     * firebaseToken or index throws JSONException out of the call. allowedMimeTypes defaults to
     * application/pdf. A single type is used as is; several are combined with JSONArray.join("|").
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun payslipUpload(params: String) {
        val jsonObject: JSONObject
        try {
            jsonObject = JSONObject(params)
        } catch (e: JSONException) {
            SessionPrefs.getUserId()
            return
        }
        val uid = jsonObject.getString("uid")
        val firebaseToken = jsonObject.getString("firebaseToken")
        val docTitle = jsonObject.optString("docTitle", "payslip")
        val index = jsonObject.getString("index")
        var allowedMimeTypes = JSONArray()
        allowedMimeTypes.put("application/pdf")
        val requestedMimeTypes = jsonObject.optJSONArray("allowedMimeTypes")
        if (requestedMimeTypes != null) {
            allowedMimeTypes = requestedMimeTypes
        }
        SessionPrefs.getUserId()
        val allowedMimeType = (if (allowedMimeTypes.length() == 1) {
            allowedMimeTypes.get(0)
        } else {
            allowedMimeTypes.join("|")
        }) as String
        val activity = context as WebViewActivity
        val bean = activity.getBean()
        bean.uid = uid
        bean.docTitle = docTitle
        bean.authToken = firebaseToken
        bean.index = index
        bean.isEsign = false
        bean.hideLoader = false
        bean.isLiveness = false
        activity.allowedMimeType = allowedMimeType
        activity.jsCallback = ""
        bean.isCbDataReq = false
        bean.showToast = true
        bean.reload = true
        bean.feParams = ""
        bean.suppressError = false
        bean.commit()
        activity.openDocumentPicker()
    }

    /**
     * Replaces the activity's single lifecycleCallback with one for jsCallbackFn, or clears it on
     * unregister or bad JSON. Unlike subscribeLifecycleAware, only one callback is kept at a time.
     */
    @JavascriptInterface
    fun registerForLifecycleChanges(params: String) {
        val context = context
        try {
            val jsonObject = JSONObject(params)
            val register = jsonObject.optBoolean("register", false)
            val callbackName = jsonObject.optString("jsCallbackFn", "")
            if (context is WebViewActivity) {
                if (register) {
                    context.lifecycleCallback = LifecycleCallback(context, callbackName)
                } else {
                    context.lifecycleCallback = null
                }
            }
        } catch (e: Exception) {
            if (context is WebViewActivity) {
                context.lifecycleCallback = null
            }
        }
    }

    /**
     * Runs only when the remote flag is on. Registering needs a non-blank vkycApiUrl;
     * unregistering doesn't. The shared handler is created on demand, and registerService receives
     * the context, URL and flag.
     */
    @JavascriptInterface
    fun registerVkycTerminationSvc(params: String) {
        if (!RemoteConfig.isVkycTerminationSvcEnabled()) {
            return
        }
        try {
            val jsonObject = JSONObject(params)
            val register = jsonObject.optBoolean("register")
            val vkycApiUrl = jsonObject.optString("vkycApiUrl")
            if (vkycApiUrl.isBlank() && register) {
                return
            }
            if (VKYCTerminationHandler.instance == null) {
                synchronized(VKYCTerminationHandler::class.java) {
                    if (VKYCTerminationHandler.instance == null) {
                        VKYCTerminationHandler.instance = VKYCTerminationHandler()
                    }
                }
            }
            val handler = VKYCTerminationHandler.instance as VKYCTerminationHandler
            handler.registerService(context, vkycApiUrl, register)
        } catch (th: Throwable) {
            ErrorReporter.getInstance().recordException(th)
        }
    }

    /**
     * Delegates to NotifPermissionHelper with trigger fe_trigger and the page's source and
     * callback. Missing keys become empty strings.
     */
    @JavascriptInterface
    fun requestNotifPermission(params: String) {
        try {
            val jsonObject = JSONObject(params)
            val source = jsonObject.optString("source")
            val jsCallbackFn = jsonObject.optString("jsCallbackFn")
            val activity = context as WebViewActivity
            NotifPermissionHelper.requestPermission(activity, "fe_trigger", source, jsCallbackFn)
        } catch (th: Throwable) {
            ErrorReporter.getInstance().recordException(th)
        }
    }

    /**
     * Stores the session of the signed in user and, when logged in, identifies the user
     * with CleverTap and AppsFlyer.
     */
    @JavascriptInterface
    fun sessionActive(params: String) {
        // Parses the session with Gson; malformed JSON is reported and ends the call. The uid is
        // handed to the error reporter and, for an activity context, stored on the bean, in
        // SessionPrefs and in customer prefs. A logged-in session also identifies the user with
        // CleverTap (when enabled) and AppsFlyer. It keeps the token on the bean and either saves
        // the analytics ids locally or syncs them on the UI thread.
        val session: Session
        try {
            session = gson.fromJson(params, Session::class.java)
        } catch (e: JsonSyntaxException) {
            ErrorReporter.getInstance().recordException(e)
            SessionPrefs.getUserId()
            return
        }
        val isLoggedIn = session.isLoggedIn
        val uid = session.uid
        val token = session.token
        val isTestUser = session.isTestUser
        SessionPrefs.putBoolean("isTestUser", isTestUser)
        ErrorReporter.getInstance().setUserId(uid)
        SessionPrefs.getUserId()
        SessionPrefs.getUserId()
        val context = context
        if (context is WebViewActivity) {
            context.getBean().userId = uid
            SessionPrefs.uid = uid
            SessionPrefs.putString("userId", uid)
            CustomerPrefs.prefs?.edit()?.putString("customer_id", uid)?.apply()
        }
        if (isLoggedIn) {
            val profile = mapOf<String, Any>("Identity" to uid, "uid" to uid)
            if (FeatureFlags.isCleverTapEnabled()) {
                // The CleverTap login, the EventLogger login and the location push share one try,
                // so a failure skips the rest of them but not the AppsFlyer step.
                try {
                    CleverTapAPI.getDefaultInstance(context, null)?.onUserLogin(profile)
                    EventLogger.onLogin(context)
                    LocationPusher.push(context)
                } catch (e: Exception) {
                    SessionPrefs.getUserId()
                }
            }
            AppsFlyerLib.getInstance().setCustomerUserId(uid)
            val activity = context as WebViewActivity
            activity.getBean().authToken = token
            val analyticsIds = activity.getAnalyticsIds()
            if (session.storeAnalyticsLocally) {
                SessionPrefs.saveAnalyticsIds(
                    analyticsIds.appsflyerId,
                    analyticsIds.clevertapId,
                    analyticsIds.advertisingId,
                    analyticsIds.deviceId,
                    analyticsIds.firebaseInstanceId
                )
            } else {
                activity.runOnUiThread {
                    activity.syncAnalyticsIds(analyticsIds)
                }
            }
        }
    }

    /**
     * Like setStreamVolume, but always for AudioHelper's own stream type; index defaults to 0.
     */
    @JavascriptInterface
    fun setCurrentStreamVolume(params: String): String {
        val helper = AudioHelper.getInstance(context)
        var result = "204"
        if (helper != null) {
            try {
                val paramsJson = JSONObject(params)
                result = helper.setStreamVolume(helper.getStreamType(), paramsJson.optInt("index"))
            } catch (th: Throwable) {
                ErrorReporter.getInstance().recordException(th)
            }
        }
        return result
    }

    /**
     * Shares the given text with the app named by type ("sms", "all" or a package name).
     * Opens the Play Store page of the app when it can't be launched.
     */
    @JavascriptInterface
    fun shareContent(type: String, data: String) {
        // type sms targets the default SMS app, or a fixed messaging package when none is set. all
        // leaves the choice to the system, and any other value is used as a package name. If
        // starting fails, a targeted share opens that package's Play Store page and all shows the
        // localized error.
        SessionPrefs.getUserId()
        val activity = context as WebViewActivity
        var shareTarget = type
        try {
            val intent = Intent()
            intent.action = "android.intent.action.SEND"
            intent.putExtra("android.intent.extra.TEXT", data)
            intent.type = "text/plain"
            if (shareTarget == "sms") {
                // From here the sms case uses the messaging package for the store fallback,
                // whichever default app was tried.
                shareTarget = "com.google.android.apps.messaging"
                val defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(activity)
                intent.setPackage(defaultSmsPackage ?: "com.google.android.apps.messaging")
            } else if (shareTarget != "all") {
                intent.setPackage(shareTarget)
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            if (shareTarget != "all") {
                activity.startActivity(
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/apps/details?id=$shareTarget")
                    )
                )
            } else {
                activity.showMessage(activity.getLocalizedText("error_occured"))
            }
        }
    }

    /**
     * Passes the parsed JSON to the activity's shareInvite; errors are reported.
     */
    @JavascriptInterface
    fun shareInvite(params: String) {
        try {
            val jsonObject = JSONObject(params)
            val activity = context as WebViewActivity
            activity.shareInvite(jsonObject)
        } catch (th: Throwable) {
            ErrorReporter.getInstance().recordException(th)
        }
    }

    /**
     * The named callback immediately receives a failed response with code "400" and empty errCode
     * and errMsg. Nothing else is started.
     */
    @JavascriptInterface
    fun startPayCardActions(params: String) {
        try {
            val callbackName = JSONObject(params).optString("jsCallbackFn", "")
            val responseMap = JsonObject()
            responseMap.addProperty("errCode", "")
            responseMap.addProperty("errMsg", "")
            val responseJson = gson.toJson(BridgeResponse("failed", "400", responseMap))
            val activity = context as WebViewActivity
            activity.evaluateJs("javascript:$callbackName($responseJson)")
        } catch (e: Exception) {
            SessionPrefs.getUserId()
            ErrorReporter.getInstance().recordException(e)
        }
    }

    /**
     * Forwards the raw params to the activity on the UI thread.
     */
    @JavascriptInterface
    fun startRazorpayPayment(params: String) {
        val activity = context as WebViewActivity
        activity.runOnUiThread {
            activity.startRazorpayPayment(params)
        }
    }

    /**
     * source and sourceId are required. Each call with an activity context logs sync_trigger, and
     * the sync starts only for a non-empty sourceId.
     */
    @JavascriptInterface
    fun startSync(params: String) {
        val context = context
        try {
            val jsonObject = JSONObject(params)
            val source = jsonObject.getString("source")
            val sourceId = jsonObject.getString("sourceId") ?: ""
            val syncList = jsonObject.optString("syncList")
            val triggerType = jsonObject.optString("triggerType")
            if ((context as? WebViewActivity) != null) {
                AnalyticsTracker.logEvent(
                    "sync_fw",
                    "sync_trigger",
                    "",
                    params = mutableMapOf(
                        "source" to source,
                        "sourceId" to sourceId,
                        "syncList" to syncList,
                        "triggerType" to triggerType
                    )
                )
                if (sourceId.isNotEmpty()) {
                    SyncLauncher.startSync(context, source, sourceId, syncList, triggerType)
                }
            }
        } catch (e: Exception) {
            ErrorReporter.getInstance().recordException(e)
        }
    }

    /**
     * Sets the vendor and the required jsCallbackFn, then starts video KYC on this thread. With
     * bitrate sampling enabled, the whole params JSON is read as BitrateSampling (defaults if it
     * doesn't parse) and stored on the bean as JSON. requestType detail also posts
     * startBitrateSampling to the UI thread.
     */
    @JavascriptInterface
    fun startVideoKycProcess(params: String) {
        val context = context
        try {
            val jsonObject = JSONObject(params)
            if (context is WebViewActivity) {
                context.getBean().vkycVendor = jsonObject.optString("vendor", "")
                context.jsCallback = jsonObject.getString("jsCallbackFn")
                if (FeatureFlags.isBitrateSamplingEnabled()) {
                    val requestType = jsonObject.optString("requestType", "")
                    val bitrateSampling: BitrateSampling = try {
                        gson.fromJson(params, BitrateSampling::class.java)
                    } catch (th: Throwable) {
                        ErrorReporter.getInstance().recordException(th)
                        BitrateSampling()
                    }
                    context.getBean().bitrateSampling = gson.toJson(bitrateSampling)
                    if (requestType == "detail") {
                        if (FeatureFlags.isBitrateSamplingEnabled()) {
                            context.runOnUiThread {
                                context.startBitrateSampling(bitrateSampling)
                            }
                        }
                    }
                }
                context.getBean().isEsign = false
                context.getBean().hideLoader = false
                context.startVideoKyc()
            }
        } catch (e: Exception) {
            ErrorReporter.getInstance().recordException(e)
            SessionPrefs.getUserId()
        }
    }

    /**
     * Requires both remote flags and app notifications enabled. postValue hands (title, message,
     * priority) to the service's LiveData for the main thread. If several posts arrive before
     * that, only the last is delivered.
     */
    @JavascriptInterface
    fun updateVkycNotification(params: String) {
        if (!RemoteConfig.isVkycTerminationSvcEnabled()) {
            return
        }
        if (!RemoteConfig.isVkycNotificationEnabled()) {
            return
        }
        if (!androidx.core.app.NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return
        }
        try {
            val jsonObject = JSONObject(params)
            val title = jsonObject.optString("title", "")
            val message = jsonObject.optString("message", "")
            val priority = jsonObject.optBoolean("priority", false)
            val notificationData = VKYCFGTerminationService.notificationData
            // Only post when the service is observing the notification content
            if (notificationData.hasObservers()) {
                notificationData.postValue(Triple(title, message, priority))
            }
        } catch (th: Throwable) {
            ErrorReporter.getInstance().recordException(th)
        }
    }

    /**
     * Positional variant of uploadCheque(params). It sets the bean for a camera cheque capture
     * with no JS callback and opens document capture.
     */
    @JavascriptInterface
    fun uploadCheque(uid: String, authToken: String, reverifyBankId: String, width: Int, height: Int) {
        SessionPrefs.getUserId()
        SessionPrefs.getUserId()
        SessionPrefs.getUserId()
        val activity = context as WebViewActivity
        activity.getBean().uid = uid
        activity.getBean().docTitle = "cheque"
        activity.getBean().docSource = ""
        activity.getBean().docVendor = ""
        activity.getBean().isSelfie = false
        activity.getBean().isLiveness = false
        activity.getBean().hideLoader = false
        activity.getBean().authToken = authToken
        activity.getBean().reverifyBankId = reverifyBankId
        activity.getBean().chequeFlag = false
        activity.getBean().useCamera = true
        activity.jsCallback = ""
        activity.getBean().isCbDataReq = false
        activity.getBean().reload = true
        activity.getBean().showToast = true
        activity.getBean().feParams = ""
        activity.getBean().isEsign = false
        activity.getBean().suppressError = false
        activity.getBean().commit()
        activity.openDocumentCapture()
    }

    /**
     * Sets the bean for a capture of title with useCamera false and no JS callback, then opens
     * document capture; title esign sets isEsign.
     */
    @JavascriptInterface
    fun uploadDoc(uid: String, token: String, title: String) {
        SessionPrefs.getUserId()
        SessionPrefs.getUserId()
        SessionPrefs.getUserId()
        val activity = context as WebViewActivity
        activity.getBean().uid = uid
        activity.getBean().docTitle = title
        activity.getBean().docSource = ""
        activity.getBean().docVendor = ""
        activity.getBean().isSelfie = false
        activity.getBean().isLiveness = false
        activity.getBean().hideLoader = false
        activity.getBean().authToken = token
        activity.getBean().useCamera = false
        activity.jsCallback = ""
        activity.getBean().isCbDataReq = false
        activity.getBean().reload = true
        activity.getBean().showToast = true
        activity.getBean().feParams = ""
        activity.getBean().isEsign = title == "esign"
        activity.getBean().suppressError = false
        activity.getBean().commit()
        activity.openDocumentCapture()
    }

    /**
     * uid, firebaseToken and docTitle are required; a missing one throws JSONException out of the
     * call. With reload false, the page's callback, isCbDataReq and feParams are kept for the
     * result; with reload true they are cleared. The bean is committed before the gallery chooser
     * opens with request code 21.
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun uploadDocFromGallery(params: String) {
        val jsonObject: JSONObject
        try {
            jsonObject = JSONObject(params)
        } catch (e: JSONException) {
            SessionPrefs.getUserId()
            return
        }
        val uid = jsonObject.getString("uid")
        val firebaseToken = jsonObject.getString("firebaseToken")
        val docTitle = jsonObject.getString("docTitle")
        val showToast = jsonObject.optBoolean("showToast", true)
        val reload = jsonObject.optBoolean("reload", true)
        val activity = context as WebViewActivity
        activity.getBean().uid = uid
        activity.getBean().docTitle = docTitle
        activity.getBean().authToken = firebaseToken
        activity.getBean().isEsign = false
        activity.getBean().hideLoader = false
        activity.getBean().isLiveness = false
        activity.getBean().showToast = showToast
        activity.getBean().reload = reload
        activity.getBean().suppressError = false
        if (!reload) {
            activity.jsCallback = jsonObject.optString("callback", "")
            activity.getBean().isCbDataReq = jsonObject.optBoolean("isCbDataReq", false)
            activity.getBean().feParams = jsonObject.optJSONObject("feParams")?.toString() ?: ""
        } else {
            activity.jsCallback = ""
            activity.getBean().feParams = ""
            activity.getBean().isCbDataReq = false
        }
        activity.getBean().commit()
        try {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = "android.intent.action.PICK"
            activity.startActivityForResult(
                Intent.createChooser(intent, activity.getLocalizedText("choose_gallery_upload")),
                21
            )
        } catch (th: Throwable) {
            ErrorReporter.getInstance().recordException(th)
        }
    }

    /**
     * Same bean setup as uploadDoc(uid, token, title), except useCamera is true.
     */
    @JavascriptInterface
    fun uploadImageFromCamera(uid: String, token: String, title: String) {
        SessionPrefs.getUserId()
        SessionPrefs.getUserId()
        SessionPrefs.getUserId()
        val activity = context as WebViewActivity
        activity.getBean().uid = uid
        activity.getBean().docTitle = title
        activity.getBean().docSource = ""
        activity.getBean().docVendor = ""
        activity.getBean().isSelfie = false
        activity.getBean().isLiveness = false
        activity.getBean().hideLoader = false
        activity.getBean().authToken = token
        activity.getBean().useCamera = true
        activity.jsCallback = ""
        activity.getBean().isCbDataReq = false
        activity.getBean().reload = true
        activity.getBean().showToast = true
        activity.getBean().feParams = ""
        activity.getBean().isEsign = title == "esign"
        activity.getBean().suppressError = false
        activity.getBean().commit()
        activity.openDocumentCapture()
    }

    /**
     * Sets the bean for a video KYC document: uid from Firebase or "0", plus the required
     * jsCallbackFn and docTitle. The presenter then uploads blob directly, with no picker. Errors
     * are dropped.
     */
    @JavascriptInterface
    fun uploadVideoKycDoc(params: String) {
        val context = context
        try {
            val jsonObject = JSONObject(params)
            val blob = jsonObject.optString("blob", "")
            if (context is WebViewActivity) {
                context.bean.uid = FirebaseAuth.getInstance().uid ?: "0"
                context.jsCallback = jsonObject.getString("jsCallbackFn")
                context.getBean().docTitle = jsonObject.getString("docTitle")
                context.getBean().isEsign = false
                context.getBean().isLiveness = false
                context.getBean().hideLoader = false
                context.getBean().showToast = true
                context.getBean().reload = true
                context.getBean().feParams = ""
                context.getBean().isCbDataReq = false
                context.getBean().suppressError = false
                context.getBean().commit()
                val extra = jsonObject.optString("")
                val documentTitle = context.getBean().docTitle
                context.getPresenter().uploadVideoKycDoc(context, blob, documentTitle, extra)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Shows the activity's UPI app chooser on the UI thread.
     */
    @JavascriptInterface
    fun viewAllUPIapps() {
        val activity = context as WebViewActivity
        activity.runOnUiThread {
            activity.showUpiAppsChooser()
        }
    }

    /**
     * Prepares the upload bean from the given JSON and opens either the document capture
     * or the e-Aadhaar flow.
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun uploadDoc(params: String) {
        // uid and firebaseToken are required, and a missing one throws out of the call. Every
        // other field has a default, e.g. docSource "profile", and showToast and reload true.
        val jsonObject: JSONObject
        try {
            jsonObject = JSONObject(params)
        } catch (e: JSONException) {
            ErrorReporter.getInstance().recordException(e)
            SessionPrefs.getUserId()
            return
        }
        val uid = jsonObject.getString("uid")
        val firebaseToken = jsonObject.getString("firebaseToken")
        val docTitle = jsonObject.optString("docTitle", "")
        val docSource = jsonObject.optString("docSource", "profile")
        val docVendor = jsonObject.optString("docVendor", "")
        val callback = jsonObject.optString("callback", "")
        val isSelfie = jsonObject.optBoolean("isSelfie", false)
        val hideLoader = jsonObject.optBoolean("hideLoader", false)
        val name = jsonObject.optString("name", "")
        val transactionId = jsonObject.optString("transactionId", "")
        val isLiveness = jsonObject.optBoolean("isLiveness", false)
        val showToast = jsonObject.optBoolean("showToast", true)
        val reload = jsonObject.optBoolean("reload", true)
        val isCbDataReq = jsonObject.optBoolean("isCbDataReq", false)
        val feParams = jsonObject.optJSONObject("feParams")?.toString() ?: ""
        val suppressError = jsonObject.optBoolean("suppressError", false)
        val activity = context as WebViewActivity
        activity.getBean().uid = uid
        activity.jsCallback = callback
        activity.getBean().isCbDataReq = isCbDataReq
        activity.getBean().docTitle = docTitle
        activity.getBean().docSource = docSource
        activity.getBean().docVendor = docVendor
        activity.getBean().isSelfie = isSelfie
        activity.getBean().hideLoader = hideLoader
        activity.getBean().authToken = firebaseToken
        activity.getBean().name = name
        activity.getBean().transactionId = transactionId
        // The capture SDKs take the request's transaction id as their reference.
        activity.getBean().captureConfig = transactionId
        activity.getBean().isEsign = docTitle == "esign"
        activity.getBean().isLiveness = isLiveness
        activity.getBean().showToast = showToast
        activity.getBean().reload = reload
        activity.getBean().feParams = feParams
        activity.getBean().suppressError = suppressError
        activity.getBean().captureTitle = jsonObject.optString("captureTitle", "")
        activity.getBean().captureSubText = jsonObject.optString("captureSubText", "")
        activity.getBean().documentType = jsonObject.optString("documentType", "")
        // docTitle selects the path. One path opens document capture without the camera. The other
        // stores featureSetConfig as the paperless config when present, then starts a separate
        // activity with request code 24, passing the title, that config and suppressError as
        // extras.
        if (!docTitle.equals("", ignoreCase = true) && !docTitle.equals("", ignoreCase = true)) {
            activity.getBean().useCamera = false
            activity.openDocumentCapture()
        } else {
            if (docTitle.equals("", ignoreCase = true) && jsonObject.optJSONObject("featureSetConfig") != null) {
                activity.getBean().paperlessConfig = jsonObject.getJSONObject("featureSetConfig").toString()
            }
            val intent = Intent(activity, NortarelActivity::class.java)
            val bundle = Bundle()
            bundle.putString("documentTitle", activity.getBean().docTitle)
            bundle.putString("paperlessConfig", activity.getBean().paperlessConfig)
            bundle.putBoolean("suppressError", activity.getBean().suppressError)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, 24)
        }
    }

    /**
     * Same bean as the positional uploadCheque, but uid, authToken and reverifyBankId come from
     * JSON, all required. jsCallbackFn and isCbDataReq are kept for the result, and errors are
     * reported.
     */
    @JavascriptInterface
    fun uploadCheque(params: String) {
        try {
            val jsonObject = JSONObject(params)
            val activity = context as WebViewActivity
            activity.getBean().uid = jsonObject.getString("uid")
            activity.getBean().docTitle = "cheque"
            activity.getBean().docSource = ""
            activity.getBean().docVendor = ""
            activity.getBean().isSelfie = false
            activity.getBean().isLiveness = false
            activity.getBean().hideLoader = false
            activity.getBean().authToken = jsonObject.getString("authToken")
            activity.getBean().reverifyBankId = jsonObject.getString("reverifyBankId")
            activity.getBean().chequeFlag = false
            activity.getBean().useCamera = true
            activity.jsCallback = jsonObject.optString("jsCallbackFn")
            activity.getBean().isCbDataReq = jsonObject.optBoolean("isCbDataReq", false)
            activity.getBean().isEsign = false
            activity.getBean().showToast = true
            activity.getBean().reload = true
            activity.getBean().feParams = ""
            activity.getBean().suppressError = false
            activity.getBean().commit()
            activity.openDocumentCapture()
        } catch (th: Throwable) {
            ErrorReporter.getInstance().recordException(th)
        }
    }
}

/**
 * Turns each JsonObject it is invoked with into a javascript:callbackName(json) call on the
 * activity. An empty name or a non-activity bridge context sends nothing, and errors are dropped.
 * requestAudioFocus uses this variant.
 */
class JsCallbackNotifierPrimary(private val callbackName: String, private val bridge: WebViewJsBridge) : (JsonObject) -> Unit {
    override fun invoke(callbackJson: JsonObject) {
        try {
            if (callbackName.isNotEmpty() && bridge.context is WebViewActivity) {
                bridge.gson.toJson(callbackJson).let { callbackData ->
                    bridge.context.evaluateJs("javascript:$callbackName($callbackData)")
                }
            }
        } catch (e: Throwable) {
        }
    }
}

/**
 * Same behavior as JsCallbackNotifierPrimary; subscribeAudioModeListener uses it.
 */
class JsCallbackNotifierSecondary(private val callbackName: String, private val bridge: WebViewJsBridge) : (JsonObject) -> Unit {
    override fun invoke(callbackJson: JsonObject) {
        try {
            if (callbackName.isNotEmpty() && bridge.context is WebViewActivity) {
                bridge.gson.toJson(callbackJson).run {
                    bridge.context.evaluateJs("javascript:$callbackName($this)")
                }
            }
        } catch (e: Throwable) {
        }
    }
}

/**
 * Same behavior as JsCallbackNotifierPrimary; subscribeCommDeviceListener uses it.
 */
class JsCallbackNotifierTertiary(private val callbackName: String, private val bridge: WebViewJsBridge) : (JsonObject) -> Unit {
    override fun invoke(callbackJson: JsonObject) {
        try {
            if (callbackName.isNotEmpty() && bridge.context is WebViewActivity) {
                bridge.gson.toJson(callbackJson).run {
                    bridge.context.evaluateJs("javascript:$callbackName($this)")
                }
            }
        } catch (e: Throwable) {
        }
    }
}
