package com.melvetro.sync

import android.app.Application
import android.os.Looper
import com.google.gson.JsonObject
import com.melvetro.sync.common.callbacks.SyncListener
import com.melvetro.sync.common.callbacks.TokenListener
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf

/**
 * The host app as the SDK sees it: an Application that is the SyncListener. Its URLs point at the
 * test's MockWebServer; the token is handed over at once.
 */
class TestSyncApp : Application(), SyncListener {
    var apiUrl = ""
    var storageUrl = ""
    var coolDown = 720
    val failures = mutableListOf<Map<String, String?>>()
    val cancels = mutableListOf<Map<String, Any?>>()

    override fun onSyncEvent(eventName: String, eventData: Map<String, Any>) {}
    override fun onSyncComplete(eventData: Map<String, Any?>) {}
    override fun onSyncCancel(eventData: Map<String, Any?>) { cancels += eventData }
    override fun onSyncFailure(throwable: Exception, errorType: String, extras: Map<String, String?>, code: Int) {
        failures += extras
    }
    override fun onSyncException(throwable: Throwable) {}
    override fun onAppVersionChange() {}
    override fun getCoolDownStrategy() = 1
    override fun getSmsAddrConfigs() = JsonObject()
    override fun getApiBaseUrl() = apiUrl
    override fun getApiRetryDelay() = 0L
    override fun getFirebaseUid() = "uid"
    override fun getCoolDownWindow() = coolDown
    override fun getIdToken(tokenListener: TokenListener) = tokenListener.onTokenFetchSuccess("token", 3600L)
    override fun getFirebaseStorageUrl() = storageUrl
    override fun getWorkerConstraints() = JsonObject()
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
