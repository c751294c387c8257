package data

import app.location.Coordinate
import app.location.Gps
import app.location.LatLng2
import app.location.LocationInputParser
import app.location.SatelliteInfo
import app.location.ValueWithAccuracy
import app.location4.DLocationData
import app.location4.LocationAddress
import app.location4.LocationMode
import app.location4.PhotoPath
import app.location4.SavedLocationData
import app.time.ExportTimestamp
import app.remote.RemoteSource
import dao.LocationDao
import java.io.File
import java.time.Instant
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import sync.DataManager

/**
 * The DataManager over the database's LocationDao and the cloud file service. Reads and writes run on the IO dispatcher;
 * listeners are told on the caller's after each write.
 */
class DataManagerImpl(override val data: LocationDao, private val remoteSource: RemoteSource) : DataManager {
    val listeners: MutableSet<DataListener> = CopyOnWriteArraySet()

    override val statusState = MutableStateFlow(false)

    override suspend fun getAllItems(): List<SavedLocationData> = io { data.getAll().map { it.toSaved() } }

    override suspend fun getLocationById(id: String): Result<SavedLocationData?> =
        runCatching { io { data.getById(id)?.toSaved() } }

    override suspend fun saveAll(items: List<SavedLocationData>) = write { data.insertAll(items.map { it.toRow() }) }

    override suspend fun update(item: SavedLocationData): Result<Unit> =
        runCatching { write { check(data.update(listOf(item.toRow())) == 1) { "No place ${item.id}" } } }

    override suspend fun updateItems(items: List<SavedLocationData>) = write { data.update(items.map { it.toRow() }); Unit }

    override suspend fun delete(item: SavedLocationData): Result<Unit> =
        runCatching { write { data.delete(item.toRow()); Unit } }

    override suspend fun clearAll() = write { data.deleteAll() }

    override suspend fun loadState(): Int = io { data.getAll().count { !it.synced } }

    /**
     * Puts each local photo of the places not uploaded yet on the cloud file service, keeps the
     * names it stored them under and marks the places synced. The first failure ends the upload.
     */
    override suspend fun upload(): Result<*>? {
        val pending = io { data.getAll().filter { !it.synced } }
        if (pending.isEmpty()) return null
        statusState.value = true
        return runCatching {
            write {
                pending.forEach { row ->
                    data.update(listOf(row.copy(
                        cloudPhotoName = row.cloudPhotoName ?: row.photoPath?.let { remoteSource.upload(File(it)) },
                        cloudClearPhotoName = row.cloudClearPhotoName ?: row.clearPhotoPath?.let { remoteSource.upload(File(it)) },
                        synced = true
                    )))
                }
            }
        }.also { statusState.value = false }
    }

    /** A new listener is told at once that the places can be read. */
    override fun addListener(listener: DataListener) {
        listeners.add(listener)
        listener.onDataLoaded()
    }

    override fun removeListener(listener: DataListener) {
        listeners.remove(listener)
    }

    private suspend fun <T> io(block: () -> T): T = withContext(Dispatchers.IO) { block() }

    private suspend fun write(block: () -> Unit) {
        try {
            io(block)
        } finally {
            listeners.forEach { it.onDataChanged() }
        }
    }
}

/** A row as the screens show it; an unknown provider reads as GPS, an unknown mode as DD. */
fun DLocationData.toSaved() = SavedLocationData(
    id, name, PhotoPath(clearPhotoPath, cloudClearPhotoName), PhotoPath(photoPath, cloudPhotoName), synced,
    ExportTimestamp(Instant.ofEpochMilli(saveDate)), tags, notificationRadius,
    if (numberOfSatellites != null && numberOfUsedSatellites != null) SatelliteInfo(numberOfSatellites, numberOfUsedSatellites) else null,
    Coordinate(LatLng2(latitude, longitude), ExportTimestamp(Instant.ofEpochMilli(locationReadDate)), horizontalAccuracy,
        LocationInputParser.parse(rawProvider) ?: Gps),
    altitude?.let { ValueWithAccuracy(it, altitudeAccuracy) }, altitudeApi,
    LocationAddress(cityPostcode, state, country, streetWithHouseNumber),
    LocationMode.fromKey(rawLocationMode) ?: LocationMode.DD
)

fun SavedLocationData.toRow() = DLocationData(
    id, name, photoPath.local, photoPath.cloud, clearPhotoPath.local, clearPhotoPath.cloud, synced,
    coordinate.latLng.latitude, coordinate.latLng.longitude, saveDate.value.toEpochMilli(),
    coordinate.readDate.value.toEpochMilli(), altitude?.value, altitude?.accuracy, altitudeApi, coordinate.accuracy,
    address.cityPostcode, address.state, address.country, address.streetWithHouseNumber, locationMode.name,
    coordinate.provider.toRawString(), satelliteInfo?.numberOfSatellites, satelliteInfo?.numberOfUsedSatellites, tags,
    notificationRadius
)
