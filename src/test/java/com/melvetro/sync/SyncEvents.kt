package com.melvetro.sync

import android.os.Looper
import com.caltevex.android.KBApplication
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult
import com.melvetro.sync.common.SyncUtils
import com.melvetro.sync.common.callbacks.SyncListener
import kyc.KycConfig
import okhttp3.mockwebserver.MockWebServer
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The program's own sync listener (its application), registered with the SDK and keeping what it
 * hears for the test to read; everything else is the application's.
 */
class SyncEvents(private val app: KBApplication = RuntimeEnvironment.getApplication() as KBApplication) : SyncListener by app {
    val events = mutableListOf<Map<String, Any>>()
    val failures = mutableListOf<Map<String, String?>>()

    fun register() = apply { SyncUtils.setSyncListener(this) }

    override fun onSyncEvent(eventName: String, eventData: Map<String, Any>) {
        events += eventData
        app.onSyncEvent(eventName, eventData)
    }

    override fun onSyncFailure(throwable: Exception, errorType: String, extras: Map<String, String?>, code: Int) {
        failures += extras
        app.onSyncFailure(throwable, errorType, extras, code)
    }
}

/**
 * The config's API and file storage at [server] (no wait between the SDK's retries), and a signed-in
 * user (uid 1042) whose id token the firebase-auth stand-in hands out.
 */
fun syncSetUp(server: MockWebServer) {
    KycConfig.set(server, "syncConfig" to mapOf("api" to mapOf("retryDelayInSecs" to 0)))
    FirebaseAuth.getInstance().setCurrentUser(object : FirebaseUser() {
        override fun getUid() = "1042"
        override fun getIdToken(forceRefresh: Boolean) = Tasks.forResult(GetTokenResult("token", 1900000000L))
    })
}

fun syncTearDown(server: MockWebServer) {
    server.shutdown()
    KycConfig.clear()
    FirebaseAuth.getInstance().setCurrentUser(null)
}

/** Runs the main looper until the future is done (the workers finish on the main thread). */
fun <T> awaitMain(future: Future<T>, seconds: Long = 30): T {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!future.isDone && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    return future.get(1, TimeUnit.SECONDS)
}

/** Runs the main looper until the condition holds. */
fun awaitMain(seconds: Long = 30, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Runs a database call off the main thread, as Room requires. */
fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable { block() }).get()
