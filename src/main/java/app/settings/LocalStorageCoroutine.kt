/*
 * Checks the watch connection; when the app is missing on a node, it marks that node's id as
 * pending unless the id is already in a stored string set.
 */
package app.settings

import wear.connectivity.WearAppMissing
import kotlinx.coroutines.CoroutineScope

class LocalStorageCoroutine(val storageSettings: StorageSettings) {
    suspend fun invoke(scope: CoroutineScope) {
        val result = storageSettings.wear.getStatus()
        var id: String? = null
        if (result is WearAppMissing) {
            val localStorage = storageSettings.localStorage
            val key = localStorage.context.getString(2132018251)
            // A missing set counts as empty, so any node without the app qualifies.
            val set: Set<String> = localStorage.preferences.getStringSet(key, null) ?: emptySet()
            if (!set.contains(result.nodeId)) {
                id = result.nodeId
            }
        }
        // Always overwritten, so a result that is not WearAppMissing clears an earlier pending id.
        storageSettings.pendingValue = id
    }
}
