/*
 * Wraps status, multi-valued headers and a buffered body reader; closing releases the reader, then
 * runs closeDelegate.
 */
package app.http

import java.io.Closeable
import java.io.InputStream

class HttpResponse(
    request: HttpRequest,
    val statusCode: Int,
    val headers: Map<String, List<String>>,
    stream: InputStream?,
    val closeDelegate: () -> Unit
) : Closeable {
    val bodyReader = stream?.bufferedReader()

    fun getHeader(header: String): String? {
        // Repeated headers yield their last value; null if absent.
        return headers[header]?.lastOrNull()
    }
    override fun close() {
        bodyReader?.close()
        closeDelegate()
    }
}
