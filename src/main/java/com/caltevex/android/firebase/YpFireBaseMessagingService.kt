/*
 * Receives Firebase Cloud Messaging tokens and messages and turns the messages into notifications.
 * Each new token is passed to AppsFlyer, and also to CleverTap when the feature flag allows it.
 * Each incoming message is handled inside a PUSH_NOTIFICATION executor block. Payloads with the
 * wzrk_pn key go either to CleverTap's own renderer or to showPushNotification, which builds a
 * SplashActivity intent from the extras and shows a text or image notification. Other data
 * messages use the FCM notification body for a text notification, and once showPushNotification
 * has started a notification it reports a viewed event through pushDataToCleverTap.
 */
package com.caltevex.android.firebase

import app.device.loge
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.os.bundleOf
import com.appsflyer.AppsFlyerLib
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.pushnotification.fcm.CTFcmMessageHandler
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.caltevex.android.splash.SplashActivity
import app.config.FeatureFlags
import app.notifications.NotificationHelper
import app.notifications.NotificationImageLoader
import org.json.JSONArray
import app.reporting.ErrorReporter
import app.bitrate.NotificationUtils
import app.bitrate.SessionPrefs
import app.bitrate.ThreadUtil

class YpFireBaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        //AppsFlyer Code
        AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, token)

        // CleverTap registration is skipped entirely when the flag is off, while the AppsFlyer
        // update above runs for every token.
        if (FeatureFlags.isCleverTapEnabled()) {
            try {
                val cleverTapDefaultInstance = CleverTapAPI.getDefaultInstance(this, null)
                cleverTapDefaultInstance?.let { it.pushFcmRegistrationId(token, true) }
            } catch (e: Exception) {
                // Track event if required
                SessionPrefs.getUser()
            }
        }
    }

    override fun onDeletedMessages() {}

    /**
     * This method will be executed when our app is in foreground/background and recieves a push
     * notification . We can add custom push notification actions here
     *
     * @param remoteMessage FCM payload
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        ThreadUtil.runOnExecutor(ThreadUtil.ExecutorType.PUSH_NOTIFICATION) {
            // A message with an empty data map is dropped here, so a notification-only message
            // never reaches the plain path below.
            if (remoteMessage.data.isNotEmpty()) {
                // Track event if required
                remoteMessage.data.toString()
                SessionPrefs.getUser()

                val cleverTapPNPayLoad =
                    remoteMessage.data.getOrDefault("wzrk_pn", null)

                // The presence of wzrk_pn selects the CleverTap path; its value is not read.
                if (cleverTapPNPayLoad != null) {
                    // The channel comes from wzrk_cid, so a payload without that key uses
                    // NotificationHelper.defaultChannelId; if the chosen channel is disabled,
                    // nothing is shown.
                    val channelId = remoteMessage.data
                        .getOrDefault("wzrk_cid", null) as String?
                        ?: NotificationHelper.defaultChannelId
                    if (NotificationUtils.isChannelEnabled(
                            this,
                            channelId
                        )
                    ) {
                        val extras = remoteMessage.data

                        // CleverTap's renderer is used only on API 26 and above, and only when
                        // pt_id or wzrk_acts is present; every other case is rendered by
                        // showPushNotification.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (extras.getOrDefault(
                                "pt_id",
                                null
                            ) != null || extras.getOrDefault(
                                "wzrk_acts",
                                null
                            ) != null)
                        ) {
                            try {
                                val pushRenderer = CTFcmMessageHandler()
                                pushRenderer.createNotification(applicationContext, remoteMessage)
                            } catch (e: Throwable) {
                                // Track event in case of a failed pt rendering
                                ErrorReporter.getInstance().throwableError(e)

                                // If CleverTap rendering throws, the error is reported and the
                                // same extras are rendered locally, so the notification is still
                                // attempted.
                                showPushNotification(this, extras)
                            }

                        } else showPushNotification(this, extras)
                    }
                } else {
                    // The plain path shows a notification only when the FCM notification has a
                    // body.
                    val isPushEnabled = remoteMessage.notification?.body != null
                    if (isPushEnabled) {
                        if (remoteMessage.notification!!.body.let { body ->
                                NotificationUtils.isChannelEnabled(
                                    this,
                                    NotificationHelper.defaultChannelId
                                )
                            }) {
                            // Plain messages always use the default channel, open SplashActivity
                            // and pass no action title.
                            NotificationHelper.showBigTextNotification(
                                "Fundwise",
                                remoteMessage.notification!!.body!!.let { it },
                                NotificationHelper.defaultChannelId,
                                this,
                                Intent(
                                    this,
                                    SplashActivity::class.java
                                ),
                                null
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends a notification-viewed event with the extras as a Bundle; nothing is sent when no
     * default CleverTap instance exists, and any failure is logged through loge instead of
     * propagating.
     */
    fun pushDataToCleverTap(extras: Map<String, Any>) {
        try {
            val cleverTapPushNotificationRef = CleverTapAPI.getDefaultInstance(applicationContext, null)
            if (cleverTapPushNotificationRef != null) {
                // bundleOf throws for value types a Bundle cannot hold, and in that case an empty
                // Bundle is sent so the event is not lost.
                val bundleExtras = try {
                    bundleOf(*extras.map { Pair(it.key, it.value) }.toTypedArray())
                } catch (t: Throwable) {
                    Bundle(0)
                }
                cleverTapPushNotificationRef.pushNotificationViewedEvent(bundleExtras)
            }
        } catch (t: Throwable) {
            loge(t)
        }
    }

    companion object {

        /**
         * Index of the one action read from the wzrk_acts array.
         */
        @JvmField
        val defaultInt = 0

        /**
         * Shows the notification built from the FCM extras and reports it to CleverTap.
         */
        @JvmStatic
        fun showPushNotification(
            `this@YPFireBaseMessagingService`: YpFireBaseMessagingService,
            extras: Map<String, Any>
        ) {

            try {
                // Nothing is shown unless the nt title is present and not empty, so a message with
                // only an nm body is ignored.
                if (extras["nt"] != null && extras["nt"] != "") {
                    val splashIntent =
                        Intent(`this@YPFireBaseMessagingService`, SplashActivity::class.java)
                        splashIntent.putExtra("kb_ct_pn", true)
                    var notifUrl: String
                    // Adding deep linking
                    if (extras["wzrk_dl"] != null) {
                        // Only the text before the first underscore is kept: "offers_12_a" becomes
                        // "offers", and a value without an underscore stays whole.
                        notifUrl =
                          extras["wzrk_dl"].toString().split("_")[0]

                       splashIntent.putExtra("notifUrl", notifUrl)
                    }
                    var actionTitle: String = ""
                    if (extras["wzrk_acts"] != null) {

                        // Only the first action is read, and its dl link replaces any notifUrl
                        // taken from wzrk_dl because putExtra overwrites the same key. Invalid
                        // JSON or an empty array throws, and the catch at the end then leaves the
                        // message unshown.
                        val jsonObject = JSONArray(extras["wzrk_acts"].toString()).getJSONObject(defaultInt)

                        actionTitle  = jsonObject.getString("l")
                        notifUrl = jsonObject.getString("dl")
                            .split("_")[0]

                        splashIntent.putExtra("notifUrl", notifUrl)
                    }
                    val notifImageUrl =
                        if (extras["wzrk_bp"] != null && extras["wzrk_bp"] != "") extras["wzrk_bp"].toString() else ""
                    val channelId =
                        if (extras["wzrk_cid"] != null) extras["wzrk_cid"].toString() else NotificationHelper.defaultChannelId
                    val extrasBundle = try {
                        bundleOf(*extras.map { Pair(it.key, it.value) }.toTypedArray())
                    } catch (t: Throwable) {
                        Bundle(0)
                    }
                    // All extras are copied after notifUrl and kb_ct_pn, so an extra with either
                    // of those key names replaces the value set above.
                    splashIntent.putExtras(extrasBundle)

                    // A missing or empty wzrk_bp selects the text-only notification, and a missing
                    // nm becomes an empty body.
                    if (notifImageUrl == "") NotificationHelper.showBigTextNotification(
                        extras["nt"].toString(),
                        (extras["nm"] ?: "").toString(),
                        channelId,
                        `this@YPFireBaseMessagingService`, splashIntent, actionTitle
                    ) else {
                        // The image path hands its values to NotificationImageLoader through
                        // shared fields, all of which are set before downloadBitmapHttp is called
                        // with the intent.
                        NotificationImageLoader.title = extras["nt"].toString()
                        NotificationImageLoader.messageBody = (extras["nm"] ?: "").toString()
                        NotificationImageLoader.imageUrl = extras["wzrk_bp"].toString()
                        NotificationImageLoader.channelId = channelId
                        NotificationImageLoader.actionTitle = actionTitle
                        val aplicationCt = `this@YPFireBaseMessagingService`.applicationContext
                        NotificationImageLoader.downloadBitmapHttp(aplicationCt, splashIntent)
                    }
                    // The viewed event is sent once either display path has been started.
                    `this@YPFireBaseMessagingService`.pushDataToCleverTap(extras)
                }
            } catch (e: Exception) {
               e.localizedMessage
               SessionPrefs.getUser()
            }
        }
    }

}
