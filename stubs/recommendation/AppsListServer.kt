// Stand-in for the recommended-apps list service, which can't be had here: a small HTTP server
// that answers GET /api/recommend/android/<domain> with the JSON list read from a file, read
// anew for each request. Run it with `mvn -q exec:java -Dexec.mainClass=recommendation.AppsListServerKt`
// (args: the list file, the port; by default stubs/recommendation/apps.json and 8321, the port of
// the app's recommendation_address setting).
package recommendation

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class AppsListServer(private val listFile: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The base address to put in the app's setting, e.g. http://localhost:8321. */
    val address: String
        get() = "http://localhost:${server.address.port}"

    init {
        server.createContext("/api/recommend/android/") { exchange ->
            val domain = exchange.requestURI.path.removePrefix("/api/recommend/android/")
            val (status, body) = when {
                exchange.requestMethod != "GET" -> 405 to ByteArray(0)
                domain.isEmpty() || "/" in domain -> 404 to ByteArray(0)
                !listFile.isFile -> 503 to ByteArray(0)
                else -> 200 to listFile.readBytes()
            }
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
            if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
            exchange.close()
        }
        server.start()
    }

    fun stop() = server.stop(0)
}

fun main(args: Array<String>) {
    val server = AppsListServer(
        File(args.getOrElse(0) { "stubs/recommendation/apps.json" }),
        args.getOrNull(1)?.toInt() ?: 8321
    )
    println("Serving the recommended apps at ${server.address}")
}
