package app.background

import app.bitrate.StringConverterFactory
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import retrofit2.Converter
import retrofit2.Retrofit

class SyncCallbackHandlerTest {
    private val retrofit = Retrofit.Builder().baseUrl("http://localhost/").build()

    @Test
    fun stringBodyIsSentAsPlainText() {
        @Suppress("UNCHECKED_CAST")
        val converter = StringConverterFactory()
            .requestBodyConverter(String::class.java, emptyArray(), emptyArray(), retrofit) as Converter<String, okhttp3.RequestBody>
        val body = converter.convert("otp=1234")!!
        val sink = Buffer()
        body.writeTo(sink)
        assertEquals("text/plain", body.contentType().toString().substringBefore(";"))
        assertEquals("otp=1234", sink.readUtf8())
    }

    @Test
    fun otherTypesAreLeftToTheNextFactory() {
        assertNull(StringConverterFactory().requestBodyConverter(Int::class.java, emptyArray(), emptyArray(), retrofit))
    }
}
