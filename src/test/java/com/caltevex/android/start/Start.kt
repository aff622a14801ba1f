package com.caltevex.android.start

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.caltevex.android.splash.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The host's part of the start: launches the launcher and brings up each activity the program starts. */
object Start {
    fun launch(): Activity {
        host()
        return Robolectric.buildActivity(
            SplashActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        ).setup().get()
    }

    /** What the system does for the process before any activity: the manifest's providers created. */
    fun host() {
        // As the system does at process start: the content providers the manifest declares (the
        // Facebook SDK and WorkManager start through theirs).
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }

    /** Runs the main looper (and its clock) until [from] starts another activity, then brings that one up. */
    fun next(from: Activity, timeout: Duration = Duration.ofSeconds(15)): Activity {
        val deadline = System.nanoTime() + timeout.toNanos()
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val intent = shadowOf(from.application).nextStartedActivity
            if (intent != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<Activity>
                return Robolectric.buildActivity(type, intent).setup().get()
            }
            check(System.nanoTime() < deadline) { "${from.javaClass.simpleName} started no activity" }
            Thread.sleep(20)
        }
    }

    /** The URL the activity's WebView loads, once it loads one (the looper runs meanwhile). */
    fun loadedUrl(activity: Activity, timeout: Duration = Duration.ofSeconds(10)): String? {
        val deadline = System.nanoTime() + timeout.toNanos()
        while (System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            webView(activity.window.decorView)?.let { shadowOf(it).lastLoadedUrl }?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    fun webView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }
}
