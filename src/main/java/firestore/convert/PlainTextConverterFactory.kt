package firestore.convert

import app.sync.callbacks.TaskCallbacks
import app.task.adapter.CompositeAdapter

import java.lang.reflect.Type

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

class PlainTextConverterFactory : Converter.Factory() {

    @JvmField
    val mediaType = "text/plain".toMediaTypeOrNull()

    /**
     * Handles only String bodies. Returning null lets Retrofit fall through to the next registered
     * converter factory.
     */
    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, annotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody>? =
        if (String::class.java == type) TaskCallbacks(this, 5) else null

    /**
     * The same String-only rule applies to response bodies.
     */
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? =
        if (String::class.java == type) CompositeAdapter(5) else null
}
