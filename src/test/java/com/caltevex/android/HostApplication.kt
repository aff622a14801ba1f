package com.caltevex.android

import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Process
import com.google.firebase.sessions.SessionLifecycleService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The program's application as the tests' host starts it (robolectric.properties): before KBApplication starts
 * Firebase, the manifest's providers are created and bindService to Firebase Sessions' service is answered with that
 * service's binder, as the system does (Robolectric answers a bind it doesn't know with none, and the sessions client
 * then fails on its own thread).
 */
class HostApplication : KBApplication() {
    override fun onCreate() {
        // The manifest's content providers come first, as the system creates them (KBApplication's start logs
        // through the Facebook SDK, which its provider initialises).
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            (Class.forName(it.name).getDeclaredConstructor().newInstance() as ContentProvider).attachInfo(this, it)
        }
        // The client binds with the process id as the action (SessionLifecycleServiceBinderImpl).
        val intent = Intent(this, SessionLifecycleService::class.java)
            .setAction(Process.myPid().toString()).setPackage(packageName)
        val binder = Robolectric.buildService(SessionLifecycleService::class.java, intent).create().get().onBind(intent)
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, binder)
        super.onCreate()
    }
}
