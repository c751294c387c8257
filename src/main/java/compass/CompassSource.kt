package compass

import app.compass.BaseCompassViewModel
import app.location.DistanceUnit
import units.AlignmentMode

/**
 * The compass module's units, one for the whole app (as app.compass.model.CompassModel to the
 * compass view model): the coordinate format of the current and target positions and the unit of
 * the distance between them. MainActivity applies the unit settings; a compass view model reads
 * them when it is created and stays in [listeners] while it listens, told of each new unit.
 */
class CompassSource private constructor() {

    var currentPoint: AlignmentMode = AlignmentMode.Default

    var targetPoint: DistanceUnit = DistanceUnit.Meter

    val listeners: MutableSet<BaseCompassViewModel> = mutableSetOf()

    fun applyUnits(format: AlignmentMode, distanceUnit: DistanceUnit) {
        currentPoint = format
        targetPoint = distanceUnit
        listeners.forEach { it.onUnitsChanged() }
    }

    companion object {
        @JvmStatic
        val instance = CompassSource()
    }
}
