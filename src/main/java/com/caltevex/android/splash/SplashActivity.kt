/*
 * Shows a splash screen, gathers launch data, then moves on to either the language picker or the
 * web view. onCreate stamps startTimeMillis and hooks a draw listener whose callback stops the
 * startup traces and calls scheduleNavigation. scheduleNavigation posts one of two runnables on
 * the main Handler, after a delay built from elapsed time and remote-config values. Meanwhile the
 * activity fetches remote config when online and reads shared text, app links, VIEW data and push
 * extras into SessionPrefs or pendingNotifUrl. navigateNext is guarded by navigationStarted,
 * openWebView passes on any pending notification URL, and onDestroy removes the posted runnables
 * and the config observer.
 */
package com.caltevex.android.splash

import app.device.loge
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import app.async.DeferredCall
import app.bitrate.AndroidIdProvider
import app.bitrate.BitRateSamplingManager
import app.bitrate.PerfTracer
import app.bitrate.SessionPrefs
import app.bitrate.ThreadUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.config.AnalyticsTracker
import app.config.FeatureFlags
import app.config.RemoteConfig
import app.config.RemoteConfigFetch
import app.core.BaseActivity
import app.reporting.ErrorReporter
import app.device.AdvertisingIdTask
import app.device.AttachStateListener
import app.device.DeferredDrawListener
import app.dispatch2.SwitchRunnable
import app.integrity2.IntegrityCheckCoroutine
import localization.LocalizedStrings
import com.facebook.applinks.AppLinkData
import com.clevertap.android.sdk.CleverTapAPI
import startup.ConfigObserver
import startup.SdkInitRunnable
import com.appsflyer.AppsFlyerLib
import com.caltevex.android.R
import com.caltevex.android.language.LanguageActivity
import com.caltevex.android.webview.WebViewActivity
import firebasetoken.FirebaseTokenManager
import org.json.JSONObject

class SplashActivity : BaseActivity() {

    /**
     * Set at the top of onCreate; scheduleNavigation subtracts it from the current time to learn
     * how long the splash has been up.
     */
    var startTimeMillis: Long = 0
    /**
     * Set by navigateNext so that later calls do nothing; the draw listener reads it to choose
     * which trace to stop.
     */
    var navigationStarted = false
    var splashShown = false
    /**
     * Holds a push URL that is not a deep link until openWebView passes it on as the notifUrl
     * extra and clears it.
     */
    var pendingNotifUrl: String = ""

    /**
     * Shortest time the splash should stay up, counted from startTimeMillis: after 80 ms have
     * elapsed, the remaining wait is 200 - 80 = 120 ms.
     */
    val minDelayMillis: Long = 200L
    val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Posted when scheduleNavigation runs with configReady false; navigationRunnable below is
     * posted when it is true. Both are nullable, and a null one is simply not posted.
     */
    var fallbackRunnable: SwitchRunnable? = SwitchRunnable(this, 10)
    var navigationRunnable: DeferredCall? = DeferredCall(this, 12)

    /**
     * Because the trace starts at construction, splash_on_create (stopped at the end of onCreate)
     * also covers the time before onCreate.
     */
    init {
        PerfTracer.startTrace("splash_on_create")
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        startTimeMillis = System.currentTimeMillis()
        // The token manager hears id-token changes from the program's start on.
        FirebaseTokenManager.registerIdTokenListener()

        val rootView = findViewById<View>(android.R.id.content)!!
        // On each call the listener marks the splash shown, stops splash_to_webview if navigation
        // has already begun and splash_to_language otherwise, and schedules the config-less
        // fallback navigation.
        val listener = DeferredDrawListener(rootView) {
            splashShown = true
            if (navigationStarted) {
                PerfTracer.stopTrace("splash_to_webview")
            } else {
                PerfTracer.stopTrace("splash_to_language")
            }
            PerfTracer.stopTrace("splash_time")
            scheduleNavigation(false)
            PerfTracer.stopTrace("splash_first_frame")
        }
        // From API 26 on, or when the view is already attached with a live tree observer, the draw
        // listener is added at once; otherwise it is handed to an AttachStateListener registered
        // for attach-state changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || rootView.viewTreeObserver.isAlive && rootView.isAttachedToWindow) {
            rootView.viewTreeObserver.addOnDrawListener(listener)
        } else {
            rootView.addOnAttachStateChangeListener(AttachStateListener(listener))
        }
        setContentView(R.layout.activity_splash)
        // Bound to this activity's lifecycle; onDestroy also removes this activity's observers
        // explicitly.
        AnalyticsTracker.liveFlag.observe(this, ConfigObserver(this))
        // The config fetch and the integrity check start only when a network is present;
        // onConnectionStateChanged runs the same pair when a connection appears later.
        if (BitRateSamplingManager.isNetworkConnected(this)) {
            fetchConfig()
            // Run the integrity check in the background
            GlobalScope.launch(Dispatchers.IO) { IntegrityCheckCoroutine(applicationContext).run() }
        }
        readSharedContent()
        handleLaunchIntent()
        AdvertisingIdTask(this).execute(*arrayOfNulls<Void>(0))
        // Any error from starting SDK setup is swallowed, so the splash keeps going.
        try {
            ThreadUtil.doAsyncWithCallback(SdkInitRunnable(applicationContext), null)
        } catch (_: Throwable) {
        }
        PerfTracer.stopTrace("splash_on_create")
    }

    override fun onStart() {
        super.onStart()
        PerfTracer.startTrace("splash_first_frame")
    }

    /**
     * Storing the new intent first makes readSharedContent and handleLaunchIntent, which both call
     * getIntent, see it instead of the launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        readSharedContent()
        handleLaunchIntent()
    }

    fun readSharedContent() {
        val intent = getIntent()
        if (intent != null && intent.action == "android.intent.action.SEND" && "text/plain" == intent.getType()) {
            val stringExtra = intent.getStringExtra("android.intent.extra.TEXT")
            if (stringExtra != null) {
                try {
                    val str = stringExtra.split("http")[1]
                    SessionPrefs.putStringPref("shareContent", "http" + str)
                } catch (_: Exception) {
                }
            }
        }
    }

    /**
     * Checks the intent's link sources in a fixed order and stops at the first hit: Facebook
     * app-link target_url, then VIEW data, then the notifUrl extra, then the kb_ct_pn flag. Only
     * when the intent is null or none of these match does it fall through to the deferred app-link
     * fetch.
     */
    fun handleLaunchIntent() {
        val intent = getIntent()
        if (intent != null) {
            // Dismiss the tapped push notification on Android 12 and above
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val extras = intent.extras
                    val notificationManager = getSystemService("notification") as NotificationManager
                    val templateId = extras?.getString("pt_id")
                    // A missing bundle and a missing key both give -1, which skips the template
                    // branch.
                    val templateNotificationId = extras?.getInt("notificationId", -1) ?: -1
                    if (templateId != null && templateNotificationId != -1 &&
                        (templateId == "pt_rating" || templateId == "pt_product_display")
                    ) {
                        // Rating and product-display template notifications are cancelled by their
                        // own notificationId.
                        notificationManager.cancel(templateNotificationId)
                    } else if (extras != null) {
                        val autoCancel = extras.getBoolean("autoCancel", true)
                        val actionId = extras.getString("actionId")
                        val notificationId = extras.getInt("notificationId", -1)
                        val dismissOnClick = extras.getString("pt_dismiss_on_click", "")
                        // Other notifications are cancelled only when an action id is present,
                        // autoCancel is not switched off (it defaults to true), the id is zero or
                        // more, and pt_dismiss_on_click is empty or absent.
                        if (actionId != null && autoCancel && notificationId > -1 && dismissOnClick.isNullOrEmpty()) {
                            notificationManager.cancel(notificationId)
                        }
                    }
                }
            } catch (_: Throwable) {
            }
            val bundleExtra = intent.getBundleExtra("al_applink_data")
            if (bundleExtra != null) {
                val targetUrl = bundleExtra.getString("target_url")
                if (targetUrl != null) {
                    parseDeepLink(targetUrl)
                    return
                }
            }
            if ("android.intent.action.VIEW" == intent.getAction() && intent.getDataString() != null) {
                val dataString = intent.getDataString()

                parseDeepLink(dataString!!)
                return
            }
            val notifUrl = intent.getStringExtra("notifUrl") ?: ""
            val booleanExtra = intent.getBooleanExtra("kb_ct_pn", false)
            // A notifUrl containing "/dl" is parsed like any deep link, while any other non-empty
            // URL is kept in pendingNotifUrl for openWebView. All three push cases log the open
            // through trackPushOpen.
            if (notifUrl.contains("/dl")) {
                parseDeepLink(notifUrl)
                trackPushOpen(intent)
                return
            } else if (notifUrl.length > 0) {
                this.pendingNotifUrl = notifUrl
                trackPushOpen(intent)
                return
            } else if (booleanExtra) {
                trackPushOpen(intent)
                return
            }
        }
        // No link in the intent: ask Facebook for a deferred app link, whose target goes the same
        // way as a launch link.
        AppLinkData.fetchDeferredAppLinkData(this) { appLinkData ->
            appLinkData?.targetUri?.toString()?.let { parseDeepLink(it) }
        }

    }

    /**
     * The config_fetch trace is started here but not stopped in this method; the fetch itself runs
     * on the CONFIG_FETCH executor.
     */
    fun fetchConfig() {
        PerfTracer.startTrace("config_fetch")

        AnalyticsTracker.logEvent("fs_fetch", "fetch_start", "", screen = "splash_activity")
        ThreadUtil.runOnExecutor(ThreadUtil.ExecutorType.CONFIG_FETCH) { RemoteConfigFetch.run() }
    }

    /**
     * Picks the runnable by configReady and posts it on the main Handler. The wait is
     * minDelayMillis - elapsed, plus the remote fallback delay only when configReady; if that sum
     * is not positive, the remote delay-after-FF is used instead.
     */
    fun scheduleNavigation(configReady: Boolean) {
        var delayMs: Long
        try {
            val elapsed = System.currentTimeMillis() - this.startTimeMillis
            delayMs = this.minDelayMillis - elapsed
            val fallbackDelay = if (configReady) RemoteConfig.getSplashFallbackDelay() else 0L
            val delayAfterFF = RemoteConfig.getSplashDelayAfterFF()
            val r = if (configReady) this.navigationRunnable else this.fallbackRunnable
            AnalyticsTracker.logEvent(
                "splash_screen", "delay_metadata", "",
                properties = mapOf(
                    Pair("time_taken", elapsed),
                    Pair("additional_delay", delayMs),
                    Pair("fallback_delay", fallbackDelay),
                    Pair("delay_after_ff", delayAfterFF)
                )
            )
            // With configReady false, elapsed 150 ms gives a 50 ms wait, while elapsed 300 ms
            // gives -100, so the post waits getSplashDelayAfterFF(). With configReady true,
            // elapsed 500 ms and a 1000 ms fallback give 700 ms.
            if (delayMs + fallbackDelay > 0) {
                if (r == null) return
                this.mainHandler.postDelayed(r, delayMs + fallbackDelay)
            } else {
                if (r != null) {
                    this.mainHandler.postDelayed(r, delayAfterFF)
                }
            }
        } catch (e: Throwable) {
            // Any failure before the post, including from the config getters or the logging, ends
            // here with nothing posted.
            loge(e)
        }
    }

    /**
     * Reports a push open to CleverTap and AppsFlyer, then cancels the notification named by the
     * notifId extra.
     */
    fun trackPushOpen(intent: Intent?) {
        if (FeatureFlags.isCleverTapEnabled() && (this.getIntent() != null || intent != null)) {
            try {
                // The argument takes precedence over the activity intent; an intent with empty
                // extras sends nothing to CleverTap.
                val intentToCheck: Intent? = intent ?: this.getIntent()
                val extras: Bundle? = intentToCheck?.extras
                if (extras != null && !extras.isEmpty) {
                    val cleverTap = CleverTapAPI.getDefaultInstance(this, null)
                    cleverTap?.pushNotificationClickedEvent(extras)
                }
            } catch (_: Throwable) {
            }
        }
        // Any failure in the AppsFlyer and cancel steps below is swallowed.
        try {
            val hashMap: MutableMap<String, Any?> = LinkedHashMap()
            hashMap["af_customer_user_id"] = SessionPrefs.getUserId()

            // The Android ID is read once and cached in AndroidIdProvider; an empty or failed read
            // leaves the cache null, and the event then sends "0".
            if (AndroidIdProvider.cachedAndroidId == null) {
                try {
                    val string = Settings.Secure.getString(getContentResolver(), "android_id")
                    if (string != null && string.length != 0) {
                        AndroidIdProvider.cachedAndroidId = string
                    }
                } catch (th: Throwable) {
                    ErrorReporter.getInstance().report(th)
                }
            }
            val androidId = AndroidIdProvider.cachedAndroidId
            hashMap["af_param_1"] = if (androidId != null) androidId else "0"
            AppsFlyerLib.getInstance().logEvent(this, "af_opened_from_push_notification", hashMap)
            val notificationManager = getSystemService("notification") as? NotificationManager
            if (notificationManager != null) {
                // This reads the activity intent, not the argument, and uses 0 when notifId is
                // absent.
                notificationManager.cancel(this.getIntent().getIntExtra("notifId", 0))
            }
        } catch (th2: Throwable) {

        }
    }

    /**
     * Stores the link's query as JSON under the deeplink pref, replacing any earlier value, and
     * sets referral data the first time a referrer link arrives.
     */
    fun parseDeepLink(link: String) {
        if (link.length == 0) {
            return
        }
        ThreadUtil.doAsyncWithCallback({
            // Store the query parameters of the link as JSON
            val query = link.substring(link.indexOf("?") + 1)
            // The query is everything after the first "?"; with no "?", indexOf gives -1 and the
            // whole link is used.
            val json = JSONObject()
            for (pair in query.replace("?", "").split("&")) {
                val parts = pair.split("=")
                if (parts.size == 2) {
                    json.put(parts[0], parts[1])
                }
            }
            SessionPrefs.putStringPref("deeplink", json.toString())
            // Referral data is written only while AnalyticsTracker.referralData is empty and the
            // parsed id is non-empty, so the first referrer link is the one stored.
            if (link.contains("kb=referrer") && link.contains("id=") && AnalyticsTracker.referralData.length == 0) {
                if (json.length() > 0) {
                    val id = json.optString("id")
                    if (id.length > 0) {
                        val referralData = json.toString()
                        SessionPrefs.putStringPref("referralData", referralData)
                        AnalyticsTracker.referralData = referralData
                    }
                }
            }
        }, null)
    }

    override fun onPermissionsReady() {
    }

    /**
     * Runs the same start-up pair as onCreate when connectivity returns; each call starts a new
     * fetch and check.
     */
    override fun onConnectionStateChanged(connected: Boolean) {
        if (connected) {
            fetchConfig()
            // Run the integrity check in the background
            GlobalScope.launch(Dispatchers.IO) { IntegrityCheckCoroutine(applicationContext).run() }
        }
    }

    /**
     * If startActivity throws, the error is logged and the splash is not finished. Above API 33
     * the incoming screen fades in; at 33 and below the splash fades out.
     */
    fun startActivityAndFinish(intent: Intent) {
        try {
            startActivity(intent)
            finish()
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                overridePendingTransition(R.anim.fade_in, 0)
            } else {
                overridePendingTransition(0, R.anim.fade_out)
            }
        } catch (th: Throwable) {
            loge(th)
        }
    }

    /**
     * The message is logged with fetch_complete, and pendingNotifUrl is cleared once attached, so
     * it is handed on only once.
     */
    fun openWebView(message: String?) {
        AnalyticsTracker.logEvent("fs_fetch", "fetch_complete", "success", message, screen = "webview_activity")
        PerfTracer.startTrace("splash_to_webview")
        val intent = Intent(this, WebViewActivity::class.java)
        if (pendingNotifUrl.length > 0) {
            intent.putExtra("notifUrl", pendingNotifUrl)
            pendingNotifUrl = ""
        }
        startActivityAndFinish(intent)
    }

    /**
     * super is not called, so back presses are ignored while the splash is up.
     */
    override fun onBackPressed() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing both runnables keeps a pending navigation from firing after the activity is
        // gone.
        fallbackRunnable?.let { mainHandler.removeCallbacks(it) }
        navigationRunnable?.let { mainHandler.removeCallbacks(it) }
        val liveFlag = AnalyticsTracker.liveFlag
        if (liveFlag != null && liveFlag.hasObservers()) {
            liveFlag.removeObservers(this)
        }
    }

    /**
     * Chooses the next screen. A previously chosen language that is still enabled, or the only
     * enabled one, goes straight to the web view. With several enabled locales "en" is set and the
     * language picker opens; with none, "en" is set and the web view opens with a "No lang
     * options" message. For example, locales {en, hi} with nothing chosen open LanguageActivity.
     */
    fun navigateNext(source: String) {
        try {
            if (!navigationStarted) {
                // Set before any branch runs, so a later call returns without navigating even if
                // this attempt threw.
                navigationStarted = true
                AnalyticsTracker.logEvent("splash_screen", source, "")
                val localizedStrings = LocalizedStrings.getInstance()
                val enabledLocales = RemoteConfig.getEnabledLocales()
                if (localizedStrings.hasSelectedLanguage() && enabledLocales.containsKey(localizedStrings.getSelectedLanguage())) {
                    openWebView(null)
                } else if (enabledLocales.size == 1) {
                    localizedStrings.setLanguage(enabledLocales.keys.first() as String)
                    openWebView(null)
                } else if (enabledLocales.size > 1) {
                    localizedStrings.setLanguage("en")
                    AnalyticsTracker.logEvent("fs_fetch", "fetch_complete", "success", screen = "language_activity")
                    PerfTracer.startTrace("splash_to_language")
                    startActivityAndFinish(Intent(this, LanguageActivity::class.java))
                } else {
                    localizedStrings.setLanguage("en")
                    openWebView("No lang options")
                }
            }
        } catch (th: Throwable) {
            loge(th)
        }
    }

    companion object {
        @JvmField
        val DEFAULT_FLAG: Int = 0
    }
}
