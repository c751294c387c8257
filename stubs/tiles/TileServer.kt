package tiles

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Stand-in for the elevation tile server, whose address the app does not name: serves the .hgt
 * files of [folder] over HTTP on this machine's loopback address (GET /N47E008.hgt), 404 for a
 * tile it lacks. The setting settings_elevation_tile_server_key points the app at it
 * (http://localhost:8765/ by default). Port 0 takes a free port.
 */
class TileServer(private val folder: File, port: Int = 0) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange ->
            val file = File(folder, exchange.requestURI.path.substringAfterLast('/'))
            exchange.use {
                if (file.name.endsWith(".hgt") && file.isFile) {
                    exchange.sendResponseHeaders(200, file.length())
                    exchange.responseBody.use { body -> file.inputStream().use { it.copyTo(body) } }
                } else {
                    exchange.sendResponseHeaders(404, -1)
                }
            }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}

/** Serves the folder args[0] on port args[1] (8765 when left out) until stopped. */
fun main(args: Array<String>) {
    TileServer(File(args[0]), args.getOrNull(1)?.toInt() ?: 8765)
}
