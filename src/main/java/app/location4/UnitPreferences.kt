package app.location4

import app.location.CoordinateFormat
import app.location.DistanceUnit
import kotlinx.serialization.Serializable

/** The units sent to the watch (UnitSettings.saveUnits). */
@Serializable
data class UnitPreferences(
    val mode: CoordinateFormat,
    val distance: DistanceUnit,
    val speed: DistanceUnit,
    val altitude: DistanceUnit
)
