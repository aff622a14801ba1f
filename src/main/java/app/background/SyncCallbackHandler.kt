package app.background

import android.content.Context
import app.bitrate.StringConverterFactory
import com.melvetro.sync.Sync
import com.google.android.gms.tasks.OnSuccessListener
import io.reactivex.rxjava3.functions.Action
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Converter

/**
 * Implements several callback interfaces. How target is cast depends on which member is called
 * and, for run, on kind.
 */
class SyncCallbackHandler(val target: Any?, val kind: Int) :
    Action, OnSuccessListener<Any?>, Converter<String, RequestBody> {

    override fun convert(value: String): RequestBody {
        val factory = target as StringConverterFactory
        val text = value
        return text.toRequestBody(factory.plainTextType)
    }

    override fun onSuccess(result: Any?) {
        val callback = target as Function1<Any?, Any?>
        callback.invoke(result)
    }

    override fun run() {
        when (kind) {
            // kind 2 initializes Sync.
            2 -> {
                Sync.initialize(target as Context)
            }
        }
    }
}
