/*
 * Builds and posts push notifications, either with a big picture or with expanded text, and keeps
 * the counter that gives each post its id. Both show methods work in the same order. They write
 * the current id into the intent, wrap the intent in a PendingIntent keyed by that id, build the
 * notification for the running API level, post it under that id and then raise the counter. On
 * Android O and later the caller's channel is checked against channelIds and any missing channels
 * are created before posting. Below O a NotificationCompat builder is used instead.
 */
package app.notifications

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.caltevex.android.R

/**
 * Handles notification display logic
 */
object NotificationHelper {
    /**
     * Used by both show methods as the notification id and the PendingIntent request code, so
     * posts in one process don't replace each other. It lives only in memory, so a new process
     * starts again at 201.
     */
    var notificationId = 201
    val defaultChannelId = "default"
    val brandChannelId = "kb"
    val transChannelId = "kbtrans"
    /**
     * These are the only caller values kept as channels: "kb" stays "kb", while any other value,
     * such as "promo", falls back to defaultChannelId.
     */
    val channelIds = arrayOf(brandChannelId, transChannelId)

    /**
     * The channels posted to (default, kb, kbtrans) are made once, before the first post; an
     * existing channel is left as the user set it.
     */
    @TargetApi(Build.VERSION_CODES.O)
    fun createChannels(context: Context, notificationManager: NotificationManager) {
        // All three channels get IMPORTANCE_HIGH, and their visible names come from string
        // resources when the channel is created.
        val names = mapOf(
            defaultChannelId to R.string.notification_channel_default,
            brandChannelId to R.string.notification_channel_kb,
            transChannelId to R.string.notification_channel_kbtrans
        )
        for ((id, name) in names) {
            // Each id is checked on its own, so if only some channels exist, the missing ones are
            // still added on the next post.
            if (notificationManager.getNotificationChannel(id) == null) {
                notificationManager.createNotificationChannel(
                    NotificationChannel(id, context.getString(name), NotificationManager.IMPORTANCE_HIGH)
                )
            }
        }
    }

    /**
     * Posts a notification whose expanded view shows image, with title and messageBody as the
     * collapsed content. A non-empty actionTitle adds one button.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressLint("MissingPermission")
    fun showBigPictureNotification(
        title: String,
        messageBody: String,
        channelId: String,
        context: Context,
        intent: Intent,
        image: Bitmap,
        actionTitle: String?
    ) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The platform manager posts on O and later. The compat manager posts on older versions.
        val notificationManagerCompat = NotificationManagerCompat.from(context)

        // Written before the PendingIntent is built so that a tap delivers this notification's id.
        // The notification id is the request code, so each notification keeps its own
        // PendingIntent, and FLAG_UPDATE_CURRENT gives it the latest extras.
        intent.putExtra("notifId", notificationId)
        val stackBuilder = TaskStackBuilder.create(context).addNextIntent(intent)
        // FLAG_IMMUTABLE exists from API 23, so only those versions mark the PendingIntent
        // immutable. Older ones get FLAG_UPDATE_CURRENT alone.
        val pendingIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            stackBuilder.getPendingIntent(
                notificationId, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var nChannelId = defaultChannelId
            if (channelId in channelIds) {
                nChannelId = channelId
            }
            val builder: Notification.Builder = Notification.Builder(context, nChannelId)
                .setSmallIcon(R.drawable.ic_only_bee)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        context.resources, R.drawable.ic_notification_logo
                    )
                )
                .setContentTitle(title)
                .setContentText(messageBody)
                .setContentIntent(pendingIntent)
                .setStyle(Notification.BigPictureStyle().bigPicture(image))
                .setAutoCancel(true)

            // Both null and "" mean no button. The action has no icon and reuses pendingIntent, so
            // pressing it opens the same screen as tapping the notification.
            if (actionTitle != null && actionTitle != "") {

                val action = Notification.Action.Builder(null, actionTitle, pendingIntent).build()
                builder.setActions(action)
            }

            val notification = builder.build()
            // Called on every post, just before notify, because on O and later a notification sent
            // to a channel that doesn't exist is not shown.
            createChannels(context, notificationManager)
            notificationManager.notify(notificationId, notification)
            // Raised only after notify returns, so if building or posting throws, the next post
            // reuses the same id.
            notificationId++
        } else {
            val resultIntent = Intent(context, NotificationHelper::class.java)
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Below O the system does not use channels, so the caller's channelId has no effect in
            // this branch.
            val mBuilder = NotificationCompat.Builder(context, "none")
            mBuilder.setSmallIcon(R.drawable.ic_only_bee)
            mBuilder.setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources, R.drawable.ic_notification_logo
                )
            )
            mBuilder.setContentTitle(title)
            mBuilder.setContentText(messageBody)
            mBuilder.setContentIntent(pendingIntent)
            val bigPictureStyle = NotificationCompat.BigPictureStyle()
            bigPictureStyle.bigPicture(image)
            mBuilder.setStyle(bigPictureStyle)
            mBuilder.setAutoCancel(true)

            val notification = mBuilder.build()
            notificationManagerCompat.notify(notificationId, notification)
            notificationId++
        }
    }

    /**
     * Follows the same flow as showBigPictureNotification, but the expanded view shows the full
     * messageBody as big text and no picture. It is used when no image could be loaded.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressLint("MissingPermission")
    fun showBigTextNotification(
        title: String,
        messageBody: String,
        channelId: String,
        context: Context,
        intent: Intent,
        actionTitle: String?
    ) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationManagerCompat = NotificationManagerCompat.from(context)

        intent.putExtra("notifId", notificationId)
        val stackBuilder = TaskStackBuilder.create(context).addNextIntent(intent)
        val pendingIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            stackBuilder.getPendingIntent(
                notificationId, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var nChannelId = defaultChannelId
            if (channelId in channelIds) {
                nChannelId = channelId
            }

            val builder: Notification.Builder = Notification.Builder(context, nChannelId)
                .setSmallIcon(R.drawable.ic_only_bee)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        context.resources, R.drawable.ic_notification_logo
                    )
                )
                .setContentTitle(title)
                .setContentText(messageBody)
                .setContentIntent(pendingIntent)
                .setStyle(Notification.BigTextStyle().bigText(messageBody))
                .setAutoCancel(true)

            if (actionTitle != null && actionTitle != "") {

                val action = Notification.Action.Builder(null, actionTitle, pendingIntent).build()
                builder.setActions(action)
            }

            val notification = builder.build()
            createChannels(context, notificationManager)
            notificationManager.notify(notificationId, notification)
            notificationId++
        } else {
            val resultIntent = Intent(context, NotificationHelper::class.java)
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val mBuilder = NotificationCompat.Builder(context, "none")
            mBuilder.setSmallIcon(R.drawable.ic_only_bee)
            mBuilder.setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources, R.drawable.ic_notification_logo
                )
            )
            mBuilder.setContentTitle(title)
            mBuilder.setContentText(messageBody)
            mBuilder.setContentIntent(pendingIntent)
            mBuilder.setAutoCancel(true)
            val bigTextStyle = NotificationCompat.BigTextStyle()
            bigTextStyle.bigText(messageBody)
            mBuilder.setStyle(bigTextStyle)

            val notification = mBuilder.build()
            notificationManagerCompat.notify(notificationId, notification)
            notificationId++
        }
    }
}
