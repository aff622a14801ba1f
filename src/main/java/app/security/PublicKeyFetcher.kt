package app.security

import android.util.Log
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import org.json.JSONObject
import reflect.holders.ObjectRef
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

/**
 * Fetches a JSON document from [url] and stores its value under [key] in [result]
 * as the public key, then disconnects and signals the waiting caller.
 */
class PublicKeyFetcher(
    val url: URL,
    val result: ObjectRef<String?>,
    val key: String,
    val lock: ReentrantLock,
    val condition: Condition
) : Runnable {

    override fun run() {
        val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
        try {
            val reader = connection.inputStream.bufferedReader()
            val text = reader.readText()
            connection.inputStream.close()
            result.value = JSONObject(text).optString(key)
        } catch (e: Exception) {
            Log.d(PublicKeyFetcher::class.java.name, e.message ?: "Error getting public key")
        } finally {
            connection.disconnect()
            lock.lock()
            try {
                condition.signal()
            } finally {
                lock.unlock()
            }
        }
    }
}
