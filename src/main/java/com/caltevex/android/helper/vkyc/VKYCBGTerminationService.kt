/*
 * A background service that, when the app's task is removed, enqueues one call built by
 * CaltevexServiceProvider for a stored URL and then stops. onStartCommand copies the URL and wait
 * time from the intent into companion fields and hands VkycBgConfigSaver to ThreadUtil.
 * onTaskRemoved reads those fields, falling back to SessionPrefs. It then enqueues the call,
 * clears the persisted URL, and waits before calling stopSelf.
 */
package com.caltevex.android.helper.vkyc

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.caltevex.android.helper.network.CaltevexServiceProvider
import app.reporting.ErrorReporter
import app.config.AnalyticsTracker
import app.bitrate.SessionPrefs
import app.bitrate.ThreadUtil
import vkyc.VkycBgCallback
import vkyc.VkycBgConfigSaver

class VKYCBGTerminationService: Service(){

    companion object{
        /**
         * These companion fields outlive any single service instance; serviceRunning is true from
         * onStartCommand until onDestroy.
         */
        @Volatile
        var serviceRunning:Boolean = false
        @Volatile
        var apiUrl:String = ""
        @Volatile
        var sleepTime:Long = 0L
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        AnalyticsTracker.logEvent(
                eventType = "video_kyc",
                analyticsExtras = mapOf("type" to "background"),
                eventName = "vkyc_termination_service",
                eventAction = "on_destroy",
                eventLabel = "")
        super.onDestroy()
        serviceRunning = false
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AnalyticsTracker.logEvent(
                eventType = "video_kyc",
                analyticsExtras = mapOf("type" to "background"),
                eventName = "vkyc_termination_service",
                eventAction = "on_start_command",
                eventLabel = "")

        serviceRunning = true
        try {
            apiUrl = intent?.extras?.getString("url","") ?: ""
            sleepTime = intent?.extras?.getLong("sleepTime",0L) ?: 0L
        } catch (e:Throwable){
            ErrorReporter.getInstance().reportError(e)
        }

        ThreadUtil.doAsyncWithCallback(VkycBgConfigSaver,null)
        // If the process is killed, the system does not recreate the service without a new start
        // intent.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        try {
            var url = apiUrl
            // A blank URL from the intent falls back to the value persisted under vkycApiUrl. If
            // both are blank, the service stops without making a call.
            if(url.isBlank()){
                url = SessionPrefs.getStringPref("vkycApiUrl","")
            }
            AnalyticsTracker.logEvent(
                    eventType = "video_kyc",
                    analyticsExtras = mapOf("type" to "background"),
                    eventName = "vkyc_termination_service",
                    eventAction = "on_task_removed",
                    eventLabel = url.isBlank().toString())
            if(url.isBlank()){
                stopSelf()
                return
            }
            if(url.isNotBlank()){
                try {
                    val apiService = CaltevexServiceProvider.makeVkycService(url)
                    apiService.enqueue(VkycBgCallback())
                } catch (e:Throwable){
                    ErrorReporter.getInstance().reportError(e)
                }
            }
            // Clears the persisted URL after the call is enqueued, so a later task removal finds
            // it blank and makes no second call.
            ThreadUtil.doAsyncWithCallback(ClearApiUrlAction,null)

            // A sleepTime of 0 means none came with the intent, so vkycSleepTime is read from
            // prefs. The sleep blocks this main-thread callback and delays stopSelf by that many
            // milliseconds.
            Thread.sleep(if(sleepTime == 0L){
                SessionPrefs.getLongPref("vkycSleepTime")
            }else{
                sleepTime
            })
            stopSelf()
        } catch (e:Throwable){
            ErrorReporter.getInstance().reportError(e)
        }
    }



    object ClearApiUrlAction: Function0<Unit>{
        override fun invoke() {
            SessionPrefs.putStringPref("vkycApiUrl","")
        }
    }
}
