/*
 * Triggers a repository refresh and only logs a failure; the returned refresh flag is ignored.
 */
package app.recommendation

import android.util.Log

class AppsInfoRefresher(
    private val repository: AppsInfoRepository,
) {

    suspend fun refresh() {
        val result = repository.refreshApps()
        result.exceptionOrNull()?.let { e ->
            Log.d("halo_recommendation", e.toString(), e)
        }
    }
}
