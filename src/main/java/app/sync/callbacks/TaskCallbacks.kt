package app.sync.callbacks

import android.content.Context
import com.google.android.gms.tasks.OnFailureListener
import firestore.convert.PlainTextConverterFactory
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Converter
import ui.PlayIntegrity

/**
 * Callbacks by id. 4: the Play Integrity token request failed (target: the app context); the
 * failure is reported under pi_integrity_token. 5: a String request body sent as plain text
 * (target: the PlainTextConverterFactory, whose media type it uses).
 */
class TaskCallbacks(private val target: Any, private val id: Int) : OnFailureListener, Converter<String, RequestBody> {
    override fun onFailure(e: Exception) {
        if (id == 4) {
            PlayIntegrity.reportFailure(target as Context, e.localizedMessage ?: "Integrity Token Failure", "error", "pi_integrity_token")
        }
    }

    override fun convert(value: String): RequestBody {
        return value.toRequestBody((target as PlainTextConverterFactory).mediaType)
    }
}
