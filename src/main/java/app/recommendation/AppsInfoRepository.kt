/*
 * Keeps the recommended-apps list for one domain, cached in SharedPreferences and reloaded from
 * the network when the cache is missing or at least 24 hours old. On construction it decodes the
 * cached JSON into installedApps. refreshApps uses that list and a stored timestamp to decide
 * whether to call fetchApps, then replaces the list, the cached JSON and the timestamp. Failures
 * come back as a Result rather than being thrown.
 */
package app.recommendation

import android.content.SharedPreferences
import android.util.Log
import common.createJson
import common.toAppInfo
import java.util.Locale
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.builtins.ListSerializer

/**
 * [address] is the list service's base address, a setting (RecommendationController reads it).
 */
class AppsInfoRepository(
    private val preferences: SharedPreferences,
    private val domain: String,
    private val address: String,
) {
    private val json = createJson { }

    /**
     * This is declared after json because loadApps uses it during construction; null means there
     * is no usable cache, which forces the next refresh.
     */
    var installedApps: List<AppInfo>? = loadApps()
        private set

    suspend fun fetchApps(): Result<List<ApiAppInfo>> =
        try {
            Result.success(
                json.decodeFromString(
                    deserializer = ListSerializer(ApiAppInfo.serializer()),
                    string = withContext(Dispatchers.IO) {
                        // The blocking read runs on the IO dispatcher, and the query carries the
                        // device's default language code, for example language=en.
                        AppsInfoUrlLoader("$address/api/recommend/android/$domain?language=${Locale.getDefault().language}&format=json")
                            .load()
                    }
                )
            )
        } catch (e: Throwable) {
            Result.failure(e)
        }

    suspend fun refreshApps(): Result<Boolean> =
        try {
            val needRefresh = installedApps.let { apps ->
                if (apps == null) true
                else {
                    val now = Clock.System.now()
                    // A missing timestamp reads as 0, the epoch, so its age exceeds cacheDuration;
                    // a load 10 hours ago gives 10h < 24h and no refresh.
                    val lastUpdated = Instant.fromEpochMilliseconds(preferences.getLong("loadDate", 0))
                    now - lastUpdated >= cacheDuration
                }
            }
            if (needRefresh) {
                val apiAppInfos = fetchApps().getOrThrow()

                // Entries whose conversion returns a failure are dropped silently.
                val appsInfo =
                    apiAppInfos.mapNotNull { it.toAppInfo().getOrNull() }

                // If no entry survives, this throws before any state changes, so the previous list
                // and cache stay in place.
                require(appsInfo.isNotEmpty()) { "Apps info is empty" }
                Log.d("halo_recommendation", arrayOf("Loaded new apps info", appsInfo).joinToString(", "))
                installedApps = appsInfo
                // The raw API list is cached, not the converted one, so loadApps converts it again
                // on the next start.
                preferences.edit()
                    .putString(
                        CACHED_APPS_INFO_KEY,
                        json.encodeToString(
                            serializer = ListSerializer(ApiAppInfo.serializer()),
                            value = apiAppInfos
                        )
                    )
                    .apply()
                val now = Clock.System.now()
                preferences.edit().putLong("loadDate", now.toEpochMilliseconds()).apply()
                Result.success(true)
            } else Result.success(false)
        } catch (e: Throwable) {
            Result.failure(e)
        }

    /**
     * Cached text that cannot be decoded yields null instead of throwing.
     */
    private fun loadApps(): List<AppInfo>? =
        preferences
            .getString(CACHED_APPS_INFO_KEY, null)
            ?.let { text ->
                val result =
                    text.runCatching {
                        json.decodeFromString(
                            deserializer = ListSerializer(ApiAppInfo.serializer()),
                            string = text
                        )
                    }
                result.getOrNull()
            }
            ?.mapNotNull { it.toAppInfo().getOrNull() }

    companion object {
        private const val CACHED_APPS_INFO_KEY = "cachedAppsInfoV3"
        private val cacheDuration = 24.toDuration(DurationUnit.HOURS)
    }
}
