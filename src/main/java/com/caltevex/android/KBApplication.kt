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
import com.android.installreferrer.api.InstallReferrerClient
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import config.ConfigOptions
import config.ConfigService

/**
 * The Application: starts, once per process, what the app's screens rely on.
 */
open class KBApplication : Application() {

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
}
