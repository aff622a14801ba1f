/*
 * Wraps a content URI as an OkHttp request body that is streamed from a ContentResolver.
 */
package app.network

import android.content.ContentResolver
import android.net.Uri
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

internal class UriRequestBody(
    private val mediaType: MediaType?,
    private val uri: Uri,
    private val contentResolver: ContentResolver
) : RequestBody() {
    override fun contentType(): MediaType? = this.mediaType

    @Throws(IOException::class)
    override fun contentLength(): Long = -1L

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // The stream is reopened on every write and closed by `use`. A null stream becomes an
        // IOException.
        val inputStream = contentResolver.openInputStream(this.uri)
            ?: throw IOException("Couldn't open content URI for reading: $uri")
        inputStream.use { it.copyTo(sink.outputStream()) }
    }
}
