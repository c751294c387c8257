package app.events2

import wear.connectivity.WearConnectivity

/** Sends app events to the watch. */
object EventStore {
    /** Sends [json] to the watch that has the app, as the message "/wear[userId]". */
    suspend fun save(store: WearConnectivity, userId: String, json: String) =
        store.sendKeyValue(userId, json, null)
}
