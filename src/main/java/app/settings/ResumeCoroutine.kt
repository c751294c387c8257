/*
 * Sends the permissions error string as a message through the repository's sendMessage extension.
 */
package app.settings

import app.messaging.sendMessage
import kotlinx.coroutines.CoroutineScope

class ResumeCoroutine(val unitSettings: UnitSettings) {

    suspend fun invoke(scope: CoroutineScope) {
        unitSettings.repository.sendMessage(
            unitSettings.context.getString(R.string.profileSync_syncing_permissions_error)
        )
    }
}
