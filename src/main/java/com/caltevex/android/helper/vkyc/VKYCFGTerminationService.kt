/*
 * A foreground service with a notification that makes the same task-removal call as the background
 * variant. onCreate promotes the service with notification id 252 and subscribes stateObserver to
 * the shared serviceState LiveData. onStartCommand stores the URL and wait time from the intent.
 * On task removal it enqueues the URL with VkycStatusCallback, clears the persisted URL and waits.
 * shutdownForeground then unsubscribes, publishes a final false state and removes the notification
 * before stopSelf.
 */
package com.caltevex.android.helper.vkyc

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.MutableLiveData
import com.caltevex.android.helper.network.CaltevexServiceProvider
import app.reporting.ErrorReporter
import app.config.AnalyticsTracker
import app.bitrate.SessionPrefs
import app.bitrate.ThreadUtil
import vkyc.VkycFgConfigSaver
import vkyc.VkycNotificationObserver
import vkyc.VkycStatusCallback

class VKYCFGTerminationService:Service(){


    /**
     * Lazy, so both notifications are built on first use in onCreate, once the service has a
     * Context; only the first one is posted here.
     */
    val notificationBuilders by lazy {
        val defaultNotification = VkycNotificationHelper.createVkycNotification(this, VkycNotificationHelper.NotificationType.DEFAULT)
        val highNotification = VkycNotificationHelper.createVkycNotification(this, VkycNotificationHelper.NotificationType.HIGH)
        Pair(defaultNotification,highNotification)
    }

    companion object{
        @Volatile
        var serviceRunning:Boolean = false
        @Volatile
        var apiUrl:String = ""
        @Volatile
        var sleepTime:Long = 0L
        val serviceState  = MutableLiveData<Triple<String,String,Boolean>>()

        /**
         * Delegates to serviceState, so notificationData is the same LiveData instance under
         * another name.
         */
        val notificationData by this::serviceState
    }
    val notificationManager: NotificationManagerCompat by lazy {
        NotificationManagerCompat.from(this)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        AnalyticsTracker.logEvent(
                eventType = "video_kyc",
                analyticsExtras = mapOf("type" to "foreground"),
                eventName = "vkyc_termination_service",
                eventAction = "on_create",
                eventLabel = "")
        try {
            val notificationBuilder = notificationBuilders.first
            val notification = notificationBuilder.build()
            // From Android 14 a foreground service type is passed to startForeground; older
            // versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(252, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
            } else {
                startForeground(252, notification)
            }
            // observeForever keeps stateObserver subscribed without a lifecycle owner until
            // shutdownForeground removes it.
            serviceState.observeForever(stateObserver)
        }catch (e:Throwable){
            ErrorReporter.getInstance().reportError(e)
        }

        serviceRunning = true
    }

    /**
     * Initialized during construction, before onCreate runs, so it exists when onCreate subscribes
     * it even though it is declared below.
     */
    val stateObserver = VkycNotificationObserver(this)



    override fun onDestroy() {
        AnalyticsTracker.logEvent(
                eventType = "video_kyc",
                analyticsExtras = mapOf("type" to "foreground"),
                eventName = "vkyc_termination_service",
                eventAction = "on_destroy",
                eventLabel = "")
        super.onDestroy()
        shutdownForeground()
        serviceRunning = false
    }

    fun shutdownForeground() {
        try {
            val (title,message) = VkycNotificationHelper.getVkycNotificationText(this)
            // The observer is removed before the final value is set, so this service's own
            // observer never receives the false state. Both LiveData calls need the main thread,
            // which is where onDestroy and onTaskRemoved run.
            serviceState.removeObserver(stateObserver)
            serviceState.setValue(Triple(title,message,false))
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
                stopForeground(STOP_FOREGROUND_REMOVE);
            } else {
                @Suppress("DEPRECATION") stopForeground(true)
            }
        } catch (e:Throwable){
            ErrorReporter.getInstance().reportError(e)
        } finally {
            // Runs even if stopping the foreground state threw. After a call on task removal this
            // method runs twice, the second time from onDestroy; the repeated removeObserver then
            // has no effect.
            VkycNotificationHelper.removeNotificationGroupIfEmpty(this)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AnalyticsTracker.logEvent(
                eventType = "video_kyc",
                analyticsExtras = mapOf("type" to "foreground"),
                eventName = "vkyc_termination_service",
                eventAction = "on_start_command",
                eventLabel = "")

        try {
            apiUrl = intent?.extras?.getString("url","") ?: ""
            sleepTime = intent?.extras?.getLong("sleepTime",0L) ?: 0L
        } catch (e:Throwable){
            ErrorReporter.getInstance().reportError(e)
        }
        ThreadUtil.doAsyncWithCallback(VkycFgConfigSaver,null)
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        try {
            var url = apiUrl
            if(url.isBlank()){
                url = SessionPrefs.getStringPref("vkycApiUrl","")
            }
            AnalyticsTracker.logEvent(
                    eventType = "video_kyc",
                    analyticsExtras = mapOf("type" to "foreground"),
                    eventName = "vkyc_termination_service",
                    eventAction = "on_task_removed",
                    eventLabel = url.isBlank().toString())
            // If the intent URL and the persisted vkycApiUrl are both blank, the service stops
            // without a call, and onDestroy does the shutdown.
            if(url.isBlank()){
                stopSelf()
                return
            }
            if(url.isNotBlank()){
                try {
                    val apiService = CaltevexServiceProvider.makeVkycService(url)
                    apiService.enqueue(VkycStatusCallback())
                } catch (e:Throwable){
                    ErrorReporter.getInstance().reportError(e)
                }
            }
            ThreadUtil.doAsyncWithCallback(ClearApiUrlAction,null)

        // 0 means no sleepTime came with the intent, so vkycSleepTime from prefs is used; the
        // sleep blocks the main thread for that long.
        Thread.sleep(if(sleepTime == 0L) SessionPrefs.getLongPref("vkycSleepTime") else sleepTime)

            shutdownForeground()
            stopSelf()
        } catch (e:Throwable){
            ErrorReporter.getInstance().reportError(e)
        }
    }



    object ClearApiUrlAction: (() -> Unit) {
        override fun invoke() {
            SessionPrefs.putStringPref("vkycApiUrl","")
        }
    }
}
