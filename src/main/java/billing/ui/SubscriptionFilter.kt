package billing.ui

import app.location.DistanceUnit
import app.location.LocationData
import app.location.LocationUpdate
import app.location4.LocationEntry
import app.location4.SavedLocationData
import elevation.ElevationData
import elevation.ElevationState

// Drops the saved locations that share the id of the current location and pairs the rest with it.
internal fun combine(savedLocations: List<SavedLocationData>?, currentLocation: LocationEntry?): Pair<List<SavedLocationData>, LocationEntry?>? {
    // If the saved locations list is null, return null
    if (savedLocations == null) return null

    // Keep only the saved locations whose id differs from the current location's id
    val filteredLocations = savedLocations.filter { (currentLocation as? SavedLocationData)?.id != it.id }

    // A current location that is null or not a SavedLocationData is compared as a null id, so it
    // removes no saved location that has an id.
    return Pair(filteredLocations, currentLocation)
}

// Prefers the latest update and falls back to the previous one.
internal fun latestLocationUpdate(previous: LocationUpdate?, latest: LocationUpdate?): LocationUpdate? =
    latest ?: previous

// Prefers the given location and falls back to the one carried by the update.
internal fun resolveLocation(location: LocationData?, update: LocationUpdate?): LocationData? =
    location ?: update?.fix?.location

/**
 * A null result from F0 is formatted as 0.0.
 */
internal fun formatElevation(elevationData: ElevationData, elevationUnit: DistanceUnit) =
    elevationUnit.format((ga.i_2.F0(elevationData.values) as Double?) ?: 0.0, true)

/**
 * True only when enabled and the state is null; when disabled, a null state never counts as
 * missing.
 */
internal fun isElevationStateMissing(enabled: Boolean, state: ElevationState?): Boolean =
    enabled && state == null
