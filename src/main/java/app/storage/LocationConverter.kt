package app.storage

import app.location4.SavedLocationData
import sync.DataManager

object LocationConverter {
    /** Adds the place when it is new, else updates its row. */
    suspend fun persist(dataManager: DataManager, location: SavedLocationData, isNew: Boolean): Result<Unit> =
        if (isNew) runCatching { dataManager.saveAll(listOf(location)) } else dataManager.update(location)
}
