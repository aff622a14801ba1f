/*
 * Builds the ongoing notification for the video KYC termination service, in a default or a
 * high-priority variant. createVkycNotification picks the channel by type, reads localized title
 * and text, and takes sound and vibration from the two helper methods. On API 26+ it registers a
 * shared channel group and the channel before returning a builder bound to that channel id. If
 * that setup throws, the error is reported and a builder without sound or vibration is returned
 * instead. removeNotificationGroupIfEmpty deletes the shared group when the system reports it as
 * present.
 */
package com.caltevex.android.helper.vkyc

import app.device.loge
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.caltevex.android.R
import com.caltevex.android.webview.WebViewActivity
import localization.LocalizedStrings
import app.reporting.ErrorReporter

object VkycNotificationHelper {

    /**
     * Selects the channel, importance, priority, sound and vibration used for the notification.
     */
    enum class NotificationType {
        DEFAULT,
        HIGH
    }

    fun createVkycNotification(
        context: VKYCFGTerminationService,
        type: NotificationType
    ): NotificationCompat.Builder {
        // Each type needs its own channel id because once a channel exists the system keeps its
        // importance, sound and vibration, so one id could not serve both variants.
        val (channelId, channelName, channelDescription) = when (type) {
            NotificationType.DEFAULT -> Triple(
                "vkyc_service_default",
                "Default",
                "Video KYC status"
            )

            NotificationType.HIGH -> Triple(
                "vkyc_service_high",
                "Priority Info",
                "Video KYC priority status info"
            )
        }

        val (title, text) = getVkycNotificationText(context)

        // Importance is only applied to the channel, which is built on API 26+ only; priority goes
        // on the builder and is what older versions use.
        val (importance, priority) = when (type) {
            NotificationType.DEFAULT -> {
                val importance = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    NotificationManager.IMPORTANCE_DEFAULT else NotificationCompat.PRIORITY_DEFAULT
                val priority = NotificationCompat.PRIORITY_DEFAULT
                importance to priority
            }
            NotificationType.HIGH -> {
                val importance = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    NotificationManager.IMPORTANCE_HIGH else NotificationCompat.PRIORITY_DEFAULT
                val priority = NotificationCompat.PRIORITY_HIGH
                importance to priority
            }
        }

        // HIGH yields the default notification sound with USAGE_NOTIFICATION attributes and
        // vibration on with pattern 500, 500, 500; DEFAULT yields a null sound and vibration off.
        val (sound, audioAttributes) = getNotificationSound(type)
        val (vibrationEnabled, vibrationPattern) = getVibrationSettings(type)

        val notificationIntent = Intent(context, WebViewActivity::class.java)
        // Tapping the notification opens WebViewActivity; FLAG_IMMUTABLE supplies the mutability
        // flag that newer Android versions require.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            notificationIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val group = NotificationChannelGroup("vkyc_service_group", "Video KYC")

                val channel = NotificationChannel(channelId, channelName, importance).apply {
                    this.group = "vkyc_service_group"
                    description = channelDescription
                    // A failure while setting vibration or sound is reported, but the channel is
                    // still created without those settings.
                    try {
                        enableVibration(vibrationEnabled)
                        this.vibrationPattern = vibrationPattern
                        setSound(sound, audioAttributes)
                    } catch (e: Throwable) {
                        ErrorReporter.getInstance().report(e)
                    }
                }

                // The group is registered before the channel, since the channel names
                // "vkyc_service_group" as its group.
                NotificationManagerCompat.from(context)
                    .createNotificationChannelGroup(group)

                NotificationManagerCompat.from(context)
                    .createNotificationChannel(channel)
            }

            // On API 26+ the channel's sound and vibration take precedence; setSound and
            // setVibrate here only take effect on older versions.
            NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_only_bee)
                .setOngoing(true)
                .setShowWhen(false)
                .setUsesChronometer(false)
                .setSound(sound)
                .setVibrate(vibrationPattern)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setPriority(priority)
                .setCategory(NotificationCompat.CATEGORY_CALL)

        } catch (e: Throwable) {
            // The fallback drops sound and vibration but keeps the same channel id, even if
            // creating that channel was what failed.
            ErrorReporter.getInstance().report(e)

            NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_only_bee)
                .setOngoing(true)
                .setShowWhen(false)
                .setUsesChronometer(false)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setPriority(priority)
                .setCategory(NotificationCompat.CATEGORY_CALL)
        }
    }

    /**
     * Both strings are looked up by key through the application context and returned as title to
     * message.
     */
    fun getVkycNotificationText(context: Context): Pair<String, String> {
        val title = LocalizedStrings.getInstance()
            .getString(context.applicationContext, "vkyc_notification_title")

        val message = LocalizedStrings.getInstance()
            .getString(context.applicationContext, "vkyc_notification_message")

        return title to message
    }

    fun getNotificationSound(
        type: NotificationType
    ): Pair<Uri?, AudioAttributes?> {
        return when (type) {
            NotificationType.DEFAULT -> null to null
            NotificationType.HIGH -> {
                val sound = Settings.System.DEFAULT_NOTIFICATION_URI
                // AudioAttributes only exists from API 21, so older versions get null attributes
                // alongside the sound URI.
                val attr = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
                } else null
                sound to attr
            }
        }
    }

    fun getVibrationSettings(
        type: NotificationType
    ): Pair<Boolean, LongArray> {
        return when (type) {
            // The pattern alternates wait and vibrate times in milliseconds: HIGH waits 500,
            // vibrates 500, then pauses 500; DEFAULT has vibration disabled, so its single zero
            // entry has no effect.
            NotificationType.DEFAULT -> false to longArrayOf(0L)
            NotificationType.HIGH -> true to longArrayOf(500, 500, 500)
        }
    }

    /**
     * Any error here is only logged, not sent to ErrorReporter.
     */
    fun removeNotificationGroupIfEmpty(context: Context) {
        try {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // API 28+ can look the group up directly, API 26 and 27 must scan the list, and below
            // 26 there are no groups, so the method returns early.
            val group = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                notificationManager.getNotificationChannelGroup(
                    "vkyc_service_group"
                )
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.notificationChannelGroups
                    .firstOrNull { it.id == "vkyc_service_group" }
            } else null

            if (group == null) return

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.deleteNotificationChannelGroup(
                    "vkyc_service_group"
                )
            }
        } catch (e: Throwable) {
            loge(e)
        }
    }
}
