package app.remote

import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for the app's cloud file service, which can't be had: a small HTTP server on this
 * machine that keeps each file PUT to a path and serves it back on GET (404 when none is stored).
 * The app reaches it at the address of the cloud_file_service_url setting.
 */
class CloudFileServer(port: Int) : Closeable {
    val files = ConcurrentHashMap<String, ByteArray>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val body = if (exchange.requestMethod == "PUT") {
                files[path] = exchange.requestBody.readBytes()
                ByteArray(0)
            } else {
                files[path]
            }
            exchange.sendResponseHeaders(if (body == null) 404 else 200, if (body == null || body.isEmpty()) -1 else body.size.toLong())
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        start()
    }

    override fun close() = server.stop(0)
}
