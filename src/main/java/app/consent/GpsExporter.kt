/*
 * Maps reader parameters to a location source. The reader type picks the source class, and the
 * same listener is handed to each one. Distance and time intervals come from the parameters, and
 * the fused and GPS sources also take a level derived from the type's accuracy.
 */
package app.consent

import app.location.reader.BluetoothReaderType
import app.location.reader.FusedReaderType
import app.location.reader.GpsReaderType
import app.location.reader.LocationListener
import app.location.reader.LocationPriority
import app.location.reader.LocationQuality
import app.location.reader.ReaderParams
import bluetooth.location.BluetoothLocationSource
import bluetooth.location.FusedLocationSource
import bluetooth.location.GpsLocationSource
import bluetooth.location.LocationSourceBase

/**
 * Builds the location source that the reader type names; each source reports to listener.
 */
class GpsExporter(private val listener: LocationListener) {
    /**
     * Priority and quality are looked up by the accuracy level's ordinal, so those enums must list
     * their entries in matching order. An ordinal past the end throws.
     */
    fun createSource(params: ReaderParams): LocationSourceBase = when (val type = params.type) {
        is FusedReaderType -> FusedLocationSource(
            distance = params.minDistanceInterval,
            interval = params.minTimeInterval,
            priority = LocationPriority.entries[type.accuracyLevel.ordinal],
            onChangeListener = listener
        )
        is GpsReaderType -> GpsLocationSource(
            minDistanceMeters = params.minDistanceInterval,
            minTime = params.minTimeInterval.inWholeMilliseconds,
            quality = LocationQuality.entries[type.accuracyLevel.ordinal],
            onChangeListener = listener
        )
        is BluetoothReaderType -> BluetoothLocationSource(
            onChangeListener = listener,
            deviceName = type.deviceName,
            pollInterval = params.minTimeInterval
        )
    }
}
