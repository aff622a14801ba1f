/*
 * A Retrofit converter factory that handles only String bodies. It returns null for other types so
 * that Retrofit tries the next registered factory.
 */
package app.bitrate

import app.background.SyncCallbackHandler
import java.lang.reflect.Type
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

internal class StringConverterFactory
    : Converter.Factory() {

    @JvmField
    val plainTextType: MediaType? = "text/plain".toMediaTypeOrNull()

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, annotations: Array<Annotation>,  retrofit: Retrofit): Converter<*, RequestBody>? {
        if (String::class.java == type) {
            return SyncCallbackHandler(this, 6)
        }
        // Other types not converted.
        return null
    }

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        if (String::class.java == type) {
            // Reads the whole response body into memory as one string.
            return Converter<ResponseBody, String> { it.string() }
        }
        // Other types not converted.
        return null
    }
}
