package app.ads

import android.content.Context
import android.content.SharedPreferences
import java.net.HttpURLConnection
import java.net.URL
import kotlin.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The helpers of AdsUtils.kt that callers call as `AdsUtils.x(…)`. */
object AdsUtils {
    fun getSharedPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences("firebase-manager-lib-android", Context.MODE_PRIVATE)

    /** Fails unless [url] answers within [timeout]. */
    suspend fun pingUrl(url: URL, timeout: Duration): Result<Int> = withContext(Dispatchers.IO) {
        runCatching {
            val connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = timeout.inWholeMilliseconds.toInt()
            connection.readTimeout = timeout.inWholeMilliseconds.toInt()
            try { connection.responseCode } finally { connection.disconnect() }
        }
    }
}
