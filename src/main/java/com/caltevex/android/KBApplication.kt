package com.caltevex.android

import android.app.Application
import android.app.NotificationManager
import android.os.Build
import app.notifications.NotificationHelper
import android.content.Context
import app.analytics.EventLogger
import app.bitrate.AndroidIdProvider
import app.bitrate.PerfTracer
import app.bitrate.SessionPrefs
import app.bitrate.SharedPrefsHolder
import app.config.AnalyticsTracker
import app.config.FetchResultLogger
import app.device.TokenStore
import app.install.referrer.InstallReferrerHelper
import app.prefs.PrefsStore
import app.config.RemoteConfig
import app.reporting.ErrorReporter
import com.android.installreferrer.api.InstallReferrerClient
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.melvetro.sync.common.callbacks.SyncListener
import com.melvetro.sync.common.callbacks.TokenListener
import config.ConfigOptions
import config.ConfigService
import firebasetoken.FirebaseTokenManager
import kyc.data.AuthDetail

/**
 * The Application: starts, once per process, what the app's screens rely on. It is the sync SDK's
 * SyncListener (the SDK takes the application as its listener).
 */
open class KBApplication : Application(), SyncListener {

    override fun onCreate() {
        super.onCreate()
        instance = this

        // The prefs holders share the app's preferences file.
        val preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        SessionPrefs.prefs = preferences
        SharedPrefsHolder.preferences = preferences
        TokenStore.preferences = preferences
        TokenStore.editor = preferences.edit()
        // The Aadhaar script loader keeps its stored script versions in these prefs.
        AnalyticsTracker.prefs = preferences
        // The sync framework's store keeps its own file.
        PrefsStore.init(this)

        // Options come from the google_app_id, google_api_key and project_id resources.
        FirebaseApp.initializeApp(this)
        AnalyticsTracker.initAnalytics(this)
        EventLogger.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        EventLogger.facebookLogger = AppEventsLogger.newLogger(this)

        // A first run (no user yet) is measured as "fresh_install", later runs as "app_metric".
        PerfTracer.startSession(
            if (SessionPrefs.getUserId().isEmpty()) "fresh_install" else "app_metric",
            AndroidIdProvider.getAndroidId(this)
        )
        PerfTracer.lifecycleCallbacks?.let { registerActivityLifecycleCallbacks(it) }

        val options = ConfigOptions(
            getString(R.string.config_cloudflare_api_url),
            getString(R.string.config_firestore_api_url),
            getString(R.string.config_backend_api_url),
            750L,
            ConfigService.ProviderType.valueOf(getString(R.string.config_provider_type)),
            "config_android"
        )
        ConfigService.Holder.getInstance().init(this, options, FetchResultLogger())

        // The push channels exist from the start: YpFireBaseMessagingService shows a push only on an
        // enabled (so existing) channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.createChannels(this, getSystemService(NotificationManager::class.java))
        }

        InstallReferrerHelper.referrerClient = InstallReferrerClient.newBuilder(this).build()
        InstallReferrerHelper.referrerClient?.startConnection(InstallReferrerHelper.referrerListener)
    }

    companion object {
        private const val PREFS_NAME = "kb_prefs"

        @JvmStatic
        var instance: KBApplication? = null
            private set
    }

    // The sync SDK's SyncListener: its settings from the remote config, the signed-in user and
    // token through the token manager, its events to the app's analytics.
    override fun onSyncEvent(eventName: String, eventData: Map<String, Any>) =
        AnalyticsTracker.logEvent(eventName, extras = eventData)

    override fun onSyncComplete(eventData: Map<String, Any?>) =
        AnalyticsTracker.logEvent("sync_fw", "sync_complete", "success", extras = eventData)

    override fun onSyncCancel(eventData: Map<String, Any?>) =
        AnalyticsTracker.logEvent("sync_fw", "sync_cancel", extras = eventData)

    override fun onSyncFailure(throwable: Exception, errorType: String, extras: Map<String, String?>, code: Int) =
        AnalyticsTracker.logEvent("sync_fw", "sync_failure", errorType, throwable.localizedMessage, code = code, extras = extras)

    override fun onSyncException(throwable: Throwable) = ErrorReporter.getInstance().recordException(throwable)

    override fun onAppVersionChange() = AnalyticsTracker.logEvent("sync_fw", "app_version_change")

    override fun getCoolDownStrategy() = RemoteConfig.getSyncCoolDownStrategy()

    override fun getSmsAddrConfigs(): JsonObject = Gson().toJsonTree(RemoteConfig.getConfigMap("smsConfig")).asJsonObject

    override fun getApiBaseUrl() = RemoteConfig.apiBaseUrl

    override fun getApiRetryDelay() = RemoteConfig.getSyncRetryDelayInSecs().toLong()

    override fun getFirebaseUid() = FirebaseTokenManager.auth.currentUser?.uid.orEmpty()

    /** -1 (no cool-down) when the config turns the cool-down off. */
    override fun getCoolDownWindow() = if (RemoteConfig.isSyncCoolDownEnabled()) RemoteConfig.getSyncCoolDownWindow() else -1

    override fun getIdToken(tokenListener: TokenListener) =
        FirebaseTokenManager.fetchToken(object : FirebaseTokenManager.TokenListener {
            override fun onTokenFetched(authDetail: AuthDetail) = tokenListener.onTokenFetchSuccess(authDetail.token, authDetail.expiresAt)
            override fun onTokenFetchFailed(message: String) = tokenListener.onTokenFetchFailed(message)
        }, false, true)

    override fun getFirebaseStorageUrl() = RemoteConfig.firebaseStorageUrl

    override fun getWorkerConstraints() = JsonObject().apply {
        addProperty("backoffPolicy", RemoteConfig.getSyncBackoffPolicy())
        addProperty("backoffDelayInSecs", RemoteConfig.getSyncBackoffDelayInSecs())
    }
}
