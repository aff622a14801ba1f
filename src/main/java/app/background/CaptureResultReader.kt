package app.background

import android.database.Cursor
import android.hardware.camera2.TotalCaptureResult
import android.util.Base64
import android.util.JsonReader
import cloudbridge.SettingsCallback
import cloudbridge.SettingsFetcher
import com.facebook.GraphRequest
import crashdata.BinaryImage
import crashdata.Charsets2
import crashreport.CrashReportJson
import errors.ExceptionFormatter
import fbcore.AppInfo
import fbcore.HttpMethod
import fbcore.LogCategory
import fbinternal.FeatureManager
import fbinternal.Logger
import java.io.IOException
import org.json.JSONException
import persistence.EventStore
import priority.PriorityMapping
import transport.TransportContext

/**
 * Stateless matcher, parser and callback implementations.
 */
class CaptureResultReader :
    CaptureHelper.ResultWaiter.CaptureMatcher, FeatureManager.DownloadListener,
    CrashReportJson.JsonMatcher, EventStore.CursorMapper {

    override fun matchesResult(captureResult: TotalCaptureResult): Boolean {
        return CaptureHelper.checkCaptureResult(captureResult, false)
    }

    companion object {
        @JvmStatic
        fun hashCombine(s: String, value: Int, char: Int): Int {
            // For example, "a" hashes to 97, so hashCombine("a", 3, 31) = (97 + 3) * 31 = 3100.
            // Large results wrap around as Int overflow.
            return (s.hashCode() + value) * char
        }
    }

    /** Reads one binary image entry from its JSON object. */
    @Throws(IOException::class)
    override fun readEntry(reader: JsonReader): Any {
        val builder = BinaryImage.EntryBuilder2()
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped, so extra fields do not stop the entry from parsing.
            when (reader.nextName()) {
                "name" -> {
                    // A null name is rejected with a NullPointerException, so an entry without a
                    // name never gets built.
                    builder.name = reader.nextString() ?: throw NullPointerException("Null name")
                }
                "uuid" -> {
                    // The uuid arrives as Base64 without line wraps and is kept as its UTF-8
                    // decoded text.
                    val decoded = Base64.decode(reader.nextString(), Base64.NO_WRAP)
                    builder.uuid = String(decoded, Charsets2.UTF_8)
                }
                "baseAddress" -> builder.baseAddress = reader.nextLong()
                "size" -> builder.size = reader.nextLong()
                else -> reader.skipValue()
            }
        }
        // Consuming the closing brace leaves the reader positioned after this entry.
        reader.endObject()
        return builder.build()
    }

    /** Maps each cursor row to a transport context (backend name, priority, extras). */
    override fun apply(obj: Any?): Any {
        val cursor = obj as Cursor
        val list = ArrayList<Any?>()
        // Rows are read from the cursor's current position. Columns 1 to 3 hold backend name,
        // priority and extras, and column 0 is not read. An empty cursor yields an empty list.
        while (cursor.moveToNext()) {
            val builder = TransportContext.builder()
            builder.setBackendName(cursor.getString(1))
            builder.setPriority(PriorityMapping.fromValue(cursor.getInt(2)))
            val string = cursor.getString(3)
            // Null extras stay null instead of being decoded.
            builder.extras = if (string == null) null else Base64.decode(string, Base64.DEFAULT)
            list.add(builder.build())
        }
        return list
    }

    /** Requests the cloud bridge settings once the feature is known to be enabled. */
    override fun onCompleted(enabled: Boolean) {
        // When the feature is disabled, no request is made.
        if (enabled) {
            val tag = SettingsFetcher.TAG
            try {
                val callback = SettingsCallback()
                val request = GraphRequest(
                    null,
                    AppInfo.applicationId() + "/cloudbridge_settings",
                    null,
                    HttpMethod.GET,
                    callback
                )
                Logger.log(
                    LogCategory.APP_EVENTS,
                    tag as String,
                    " \n\nCreating Graph Request: \n=============\n%s\n\n ",
                    request
                )
                request.d()
            } catch (e: JSONException) {
                Logger.log(
                    LogCategory.APP_EVENTS,
                    tag as String,
                    " \n\nGraph Request Exception: \n=============\n%s\n\n ",
                    ExceptionFormatter.format(e)
                )
            }
        }
    }
}
