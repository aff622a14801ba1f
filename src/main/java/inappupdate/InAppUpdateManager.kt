package inappupdate

import android.app.Activity
import android.os.Build
import androidx.appcompat.widget.d2_2
import com.google.android.gms.internal.clearcut.x2_2
import ge.b_2
import ge.d_2
import he.c_2
import jc.o5_2
import kyc.data.UpdateInfo
import tasks2.TaskCallback
import webview.notify.WebViewNotifCallback

class InAppUpdateManager(val activity: Activity) {

    var updateUrl: String? = null
    val appUpdateManager: b_2
    var callback: InAppUpdateCallback? = null

    init {
        // Lazily creates the shared update component once per process
        val component: o5_2 = synchronized(d_2::class.java) {
            if (d_2.a == null) {
                d_2.a = o5_2(x2_2(activity.applicationContext ?: activity))
            }
            d_2.a
        }
        appUpdateManager = (component.g as c_2).zza() as b_2
    }

    fun startUpdate(
        inAppUpdate: UpdateInfo,
        onGoogleInAppUpdateCallback: WebViewNotifCallback
    ) {
        // callback is stored here because InAppUpdateStateListener reports downloads through
        // manager.callback.
        updateUrl = inAppUpdate.eventData
        callback = onGoogleInAppUpdateCallback
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            onGoogleInAppUpdateCallback.onUpdateUnavailable()
            return
        }
        try {
            appUpdateManager.b().addOnCompleteListener(
                TaskCallback(3, inAppUpdate, this)
            )
        } catch (e: Exception) {
            // A throw from b() or addOnCompleteListener still ends with onUpdateUnavailable.
            d2_2.e(e, "e", e)
            callback?.onUpdateUnavailable()
        }
    }
}
