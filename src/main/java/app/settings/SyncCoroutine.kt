/*
 * Decodes the selected wear message's content as a JSON list of data elements and turns each
 * element into a record with a fresh random UUID. It then uploads the records and sends a
 * syncing-start message tagged with the message key.
 */
package app.settings

import app.data.DataElement
import app.messaging.sendMessage
import app.records.toRecord
import wear.connectivity.WearMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.builtins.ListSerializer
import java.util.UUID

class SyncCoroutine(val unitSettings: UnitSettings, val selectedSession: WearMessage) {
    suspend fun invoke(scope: CoroutineScope) {
        // Any failure is swallowed; the outcome is not used.
        runCatching {
            val elements = unitSettings.json.decodeFromString(
                ListSerializer(DataElement.serializer()),
                selectedSession.content.toString()
            )
            val records = elements.map { element ->
                toRecord(element, UUID.randomUUID().toString())
            }
            unitSettings.dataStore.upload(records)
            // This message is sent only after upload returns without throwing, because any
            // exception skips the rest of the block.
            unitSettings.repository.sendMessage(
                unitSettings.context.getString(R.string.profileSync_syncing_start),
                key = selectedSession.key
            )
        }
    }
}
