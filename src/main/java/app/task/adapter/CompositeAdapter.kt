/*
 * Implements several callback roles in one class. kind selects the behavior only in convert and
 * create; the other methods ignore it. convert with kind 4 wraps a String into a JSON request
 * body, and with other kinds reads a ResponseBody fully into a String. create with kind 0 reads
 * from ExecutorsRegistrar; other kinds pass the container to TransportRegistrar.
 */
package app.task.adapter

import android.database.Cursor
import android.util.JsonReader
import app.analytics3.RestrictiveRules
import app.device.MediaTypes
import callbacks.BooleanCallback
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.datatransport.TransportRegistrar
import components.ComponentContainer
import components.Converter
import crashguard.CrashReporter
import download.Downloader
import storage.CursorSupport
import java.io.IOException
import jsonparse.JsonParsers
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

class CompositeAdapter(val kind: Int) :
    Converter,
    Downloader.DownloadListener,
    CursorSupport.CursorMapper,
    JsonParsers.JsonMatcher,
    BooleanCallback {

    @Throws(IOException::class)
    override fun convert(value: Any?): Any? =
        when (kind) {
            4 -> (value as String).toRequestBody(MediaTypes.JSON)
            else -> {
                val body = value as ResponseBody
                body.string()
            }
        }

    override fun apply(cursor: Cursor?): Boolean {
        // Advances one row and returns false once past the last row, so callers can loop until
        // false.
        return cursor!!.moveToNext()
    }

    override fun read(reader: JsonReader?): Any {
        return JsonParsers.read(reader!!)
    }

    override fun onEnabledChanged(enabled: Boolean) {
        if (enabled) {
            // Rules load only when enabled and RestrictiveRules isn't disabled in CrashReporter;
            // any throwable is reported there instead of propagating.
            if (!CrashReporter.isDisabled(RestrictiveRules::class.java)) {
                try {
                    RestrictiveRules.rulesLoaded = true
                    RestrictiveRules.loadRules()
                } catch (thw: Throwable) {
                    CrashReporter.handleError(RestrictiveRules::class.java, thw)
                }
            }
        }
    }

    override fun create(container: ComponentContainer): Any? {
        return when(kind){
            0->ExecutorsRegistrar.c.get()
            else->TransportRegistrar.a(container)
        }
    }

}
