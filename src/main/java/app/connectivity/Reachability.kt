package app.connectivity

import java.net.HttpURLConnection
import java.net.URL
import kotlin.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Asks the address for its headers within the timeout; any answer below 400 counts as reached.
 */
suspend fun URL.probe(timeout: Duration): Result<Int> = withContext(Dispatchers.IO) {
    runCatching {
        val connection = openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = timeout.inWholeMilliseconds.toInt()
            connection.readTimeout = timeout.inWholeMilliseconds.toInt()
            connection.requestMethod = "HEAD"
            connection.responseCode.also { check(it in 100..399) { "HTTP $it" } }
        } finally {
            connection.disconnect()
        }
    }
}
