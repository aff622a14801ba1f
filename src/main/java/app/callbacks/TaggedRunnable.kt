/*
 * Runs one of four jobs chosen by tag, casting target to the type that job needs. Tag 0 hands a
 * camera availability callback to AvailabilityCallbackCompat, and tag 1 passes target to
 * AFLogger.b. Tag 2 attaches click listeners across an activity's view tree, and every other tag
 * prepares Firebase notification delegation. A target of the wrong type for its tag fails with a
 * ClassCastException.
 */
package app.callbacks

import android.content.pm.PackageManager
import android.os.Build
import com.appsflyer.AFLogger
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.u_2
import crashguard.CrashGuard
import eventsupport.ViewRoots
import privacy.SensitiveViews
import suggestedevents.ActivityViewObserver
import suggestedevents.ClickListenerRegistry
import suggestedevents.ViewHelpers

class TaggedRunnable(
    @JvmField val target: Any,
    @JvmField val tag: Int
) : Runnable {

    override fun run() {
        when (tag) {
            0 -> {
                val obj = target as CameraManagerWrapper.CallbackExecutorWrapper
                AvailabilityCallbackCompat.dispatch(obj.callback)
            }
            1 -> {
                AFLogger.b(target as Function1<*, *>)
            }
            2 -> {
                val obj = target as ActivityViewObserver
                // The whole scan is skipped once CrashGuard reports this class as crashing.
                // Throwables that are not Exceptions reach the outer catch and go to
                // CrashGuard.handle.
                if (CrashGuard.isCrashing(ActivityViewObserver::class.java)) return
                try {
                    try {
                        val rootView = ViewRoots.getRootView(obj.activityReference.get())
                        val context = obj.activityReference.get()
                        if (rootView != null && context != null) {
                            val views = ViewHelpers.collectViews(rootView)
                            var i = 0
                            val size = views.size
                            while (i < size) {
                                val view = views[i]
                                // Sensitive views are never read. Of the rest, only views whose
                                // text is 1 to 300 characters get a listener, so empty text or a
                                // 301-character label is skipped.
                                if (!SensitiveViews.isSensitive(view)) {
                                    val text = ViewHelpers.getText(view)
                                    if (text.length > 0 && text.length <= 300) {
                                        val simpleName = context.localClassName
                                        ClickListenerRegistry.Registrar.attach(view, rootView, simpleName)
                                    }
                                }
                                i++
                            }
                        }
                    } catch (e: Exception) {
                        // Ignore
                    }
                } catch (th: Throwable) {
                    CrashGuard.handle(ActivityViewObserver::class.java, th)
                }
            }
            else -> {
                val obj = target as FirebaseMessaging
                val d = obj.d
                var z = true
                // Returns at once when the shared preference flag is already true. When the
                // application context is null, the lookup falls back to d itself.
                if ((d.applicationContext ?: d).getSharedPreferences("com.google.firebase.messaging", 0).getBoolean("proxy_notification_initialized", false)) {
                    return
                }
                // z defaults to true and changes only if the manifest metadata holds the
                // delegation key. A NameNotFoundException leaves it true.
                try {
                    val applicationContext = d.applicationContext
                    val packageManager = applicationContext.packageManager
                    if (packageManager != null) {
                        val packageInfo = packageManager.getApplicationInfo(applicationContext.packageName, PackageManager.GET_META_DATA)
                        if (packageInfo != null) {
                            val bundle = packageInfo.metaData
                            if (bundle != null && bundle.containsKey("firebase_messaging_notification_delegation_enabled")) {
                                z = packageInfo.metaData.getBoolean("firebase_messaging_notification_delegation_enabled")
                            }
                        }
                    }
                } catch (e2: PackageManager.NameNotFoundException) {
                    // ignore
                }
                // Below API 29 nothing further runs, so u_2 never receives z there.
                if (Build.VERSION.SDK_INT < 29) {
                    Tasks.forResult<Void>(null)
                    return
                }
                // u_2 is built with the context, the chosen flag and a new completion source, and
                // its run() is called directly on this thread.
                val taskCompletionSource = TaskCompletionSource<Void>()
                u_2(d, z, taskCompletionSource).run()
                taskCompletionSource.task
            }
        }
    }
}
