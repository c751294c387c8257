package sync

import app.location4.SavedLocationData
import dao.LocationDao
import data.DataListener
import kotlinx.coroutines.flow.StateFlow

/**
 * The saved places: read and written through the database, uploaded to the cloud file service.
 * Listeners hear of every change.
 */
interface DataManager {
    /** The saved places' table. */
    val data: LocationDao

    /** True while an upload runs. */
    val statusState: StateFlow<Boolean>

    suspend fun getAllItems(): List<SavedLocationData>

    suspend fun getLocationById(id: String): Result<SavedLocationData?>

    /** Adds the places, replacing those with the same id. */
    suspend fun saveAll(items: List<SavedLocationData>)

    suspend fun update(item: SavedLocationData): Result<Unit>

    suspend fun updateItems(items: List<SavedLocationData>)

    suspend fun delete(item: SavedLocationData): Result<Unit>

    suspend fun clearAll()

    /** The number of places not uploaded yet. */
    suspend fun loadState(): Int

    /** Uploads the places not uploaded yet; null when there were none. */
    suspend fun upload(): Result<*>?

    fun addListener(listener: DataListener)

    fun removeListener(listener: DataListener)
}
