/*
 * Stand-in for the product's config and API servers, which can't be had here: a small HTTP server on this
 * machine that answers each request with the body that its data file (stubs/standin/responses.json) gives for
 * the request's path, and with a 404 error body otherwise. The app's base URLs point at it through settings
 * (res/values/foundation_settings.xml and the config's urls.baseUrl). Not part of the product.
 */
package standin

import com.google.gson.JsonParser
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

class StandInServer(private val responses: Map<String, String>, port: Int) : Closeable {
    private val socket = ServerSocket(port, 50, InetAddress.getLoopbackAddress())

    /** The paths asked for, in order. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    init {
        thread(isDaemon = true, name = "stand-in-server") {
            while (!socket.isClosed) {
                try {
                    socket.accept().use(::answer)
                } catch (e: java.io.IOException) {
                    // The socket was closed, or one client went away.
                }
            }
        }
    }

    private fun answer(client: Socket) {
        val input = client.getInputStream().bufferedReader()
        val requestLine = input.readLine() ?: return
        var length = 0
        while (true) {
            val header = input.readLine() ?: break
            if (header.isEmpty()) break
            if (header.startsWith("Content-Length:", ignoreCase = true)) length = header.substringAfter(':').trim().toInt()
        }
        repeat(length) { input.read() }
        val path = requestLine.split(" ").getOrElse(1) { "/" }.substringBefore("?")
        requests.add(path)
        val body = responses[path]
        val bytes = (body ?: """{"error":{"code":404,"message":"no stand-in data for $path","status":"NOT_FOUND"}}""").toByteArray()
        val status = if (body != null) "200 OK" else "404 Not Found"
        val type = if (path.endsWith("/")) "text/html" else "application/json"
        client.getOutputStream().apply {
            write("HTTP/1.1 $status\r\nContent-Type: $type\r\nContent-Length: ${bytes.size}\r\nConnection: close\r\n\r\n".toByteArray())
            write(bytes)
            flush()
        }
    }

    override fun close() = socket.close()

    companion object {
        /** The data file maps each path to its answer: a JSON value, or a string sent as it is. */
        fun fromFile(file: File, port: Int): StandInServer {
            val data = JsonParser.parseString(file.readText()).asJsonObject
            val responses = data.entrySet().associate { (path, value) ->
                path to if (value.isJsonPrimitive) value.asString else value.toString()
            }
            return StandInServer(responses, port)
        }
    }
}
