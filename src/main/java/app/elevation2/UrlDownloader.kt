/*
 * Downloads a URL completely into memory and reports progress to a callback on the main thread as
 * (bytes read, total length). download sets timeouts, reads the declared length, and refuses to
 * continue when that length exceeds 80% of available memory. It then reads 8 KiB chunks and calls
 * the listener after each one. Any failure becomes a failed Result, and the connection is always
 * disconnected.
 */
package app.elevation2

import android.os.Build
import app.lifecycle2.AppLifecycleTracker
import app.util.formatShort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import settings.callbacks.PreferenceOrTileCallback
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL

class UrlDownloader(private val url: String, private val listener: PreferenceOrTileCallback) {
    suspend fun download() = runCatching {
        var result: ByteArray? = null
        var connection: HttpURLConnection? = null
        try {
            connection =
                (URL(url).openConnection() as HttpURLConnection).apply {
                    // 60 seconds per read and 10 seconds to connect.
                    readTimeout = 60_000
                    connectTimeout = 10_000
                    connect()
                }

            // Before API 24 only the Int length is available; an unknown length reads as -1, which
            // passes the memory check and is reported as the total.
            val length =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) connection.contentLengthLong
                else connection.contentLength.toLong()
            val lifecycleTracker = requireNotNull(AppLifecycleTracker.instance)
            // With 100 MB available, only lengths below 80 MB pass.
            require(lifecycleTracker.memoryInfo.available * 0.8 > length) {
                "Not enough memory ${requireNotNull(AppLifecycleTracker.instance).memoryInfo} while trying to download ${
                    length.formatShort()
                }"
            }
            withContext(Dispatchers.Main) { listener(0L, length) }
            val input = connection.inputStream.buffered()
            val data = ByteArray(8192)
            var lastRead: Int
            var totalRead = 0L
            val outputStream = ByteArrayOutputStream()
            while (input.read(data).also { lastRead = it } != -1) {
                outputStream.write(data, 0, lastRead)
                totalRead += lastRead
                withContext(Dispatchers.Main) {
                    // Capping stops reported progress from running past the declared length.
                    listener(totalRead.coerceAtMost(length), length)
                }
            }
            result = outputStream.toByteArray()
        } finally {
            connection?.disconnect()
        }
        result
    }
}
