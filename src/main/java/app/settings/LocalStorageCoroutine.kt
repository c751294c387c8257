package app.settings

import wear.connectivity.WearConnectivity
import kotlinx.coroutines.CoroutineScope

class LocalStorageCoroutine(val storageSettings: StorageSettings) {
    suspend fun invoke(scope: CoroutineScope) {
        val result = storageSettings.wear.collectStatus()
        var id: String? = null
        if (result is WearConnectivity.NodeInfo) {
            val localStorage = storageSettings.localStorage
            val key = localStorage.context.getString(2132018251)
            // A missing set counts as empty, so any node id is pending until it is stored.
            val set: Set<String> = localStorage.preferences.getStringSet(key, null) ?: emptySet()
            if (!set.contains(result.id)) {
                id = result.id
            }
        }
        // Always overwritten, so a result that is not NodeInfo clears an earlier pending id.
        storageSettings.pendingValue = id
    }
}
