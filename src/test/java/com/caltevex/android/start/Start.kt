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

    /** Runs the main looper (and its clock) until [value] gives something; fails with [what] after [timeout]. */
    fun <T : Any> await(what: String, timeout: Duration = Duration.ofSeconds(10), value: () -> T?): T {
        val deadline = System.nanoTime() + timeout.toNanos()
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            value()?.let { return it }
            check(System.nanoTime() < deadline) { what }
            Thread.sleep(20)
        }
    }

    /** Brings up the activity that [from] starts, once it starts one. */
    fun next(from: Activity, timeout: Duration = Duration.ofSeconds(15)): Activity {
        val intent = await("${from.javaClass.simpleName} started no activity", timeout) {
            shadowOf(from.application).nextStartedActivity
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The URL the activity's WebView loads, once it loads one. */
    fun loadedUrl(activity: Activity): String =
        await("the web view loaded no URL") { webView(activity.window.decorView)?.let { shadowOf(it).lastLoadedUrl } }

    fun webView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }
}
