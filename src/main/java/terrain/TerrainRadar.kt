package terrain

import app.location.DistanceUnit

/**
 * The terrain radar's units, one for the whole app (as units.UnitSettings to its view model):
 * heights in [unitSystem], distances along the chart in [formatter]. MainActivity applies the unit
 * settings; a radar view model reads them when it is created.
 */
class TerrainRadar private constructor() {

    var unitSystem: DistanceUnit = DistanceUnit.Meter

    var formatter: DistanceUnit = DistanceUnit.Meter

    /** MainActivity hands the distance unit first and the altitude unit second. */
    fun applyUnits(distanceUnit: DistanceUnit, altitudeUnit: DistanceUnit) {
        formatter = distanceUnit
        unitSystem = altitudeUnit
    }

    companion object {
        @JvmStatic
        val instance = TerrainRadar()
    }
}
