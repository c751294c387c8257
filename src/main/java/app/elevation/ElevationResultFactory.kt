/*
 * Builds elevation chart data from four untyped arguments: an ElevationResult's elevations, a
 * total distance, and the units for elevation and distance.
 */
package app.elevation

import app.location.DistanceUnit as LengthUnit
import elevation.ElevationChartData as ChartData
import model.ElevationResult

class ElevationResultFactory : (Any?, Any?, Any?, Any?) -> Any {
    /**
     * Each argument is cast without a check, so a null or wrongly typed argument makes the cast
     * throw.
     */
    override fun invoke(latLngElevationMap: Any?, distance: Any?, elevationUnit: Any?, distanceUnit: Any?): Any =
        ChartData((latLngElevationMap as ElevationResult).elevations, distance as Double, elevationUnit as LengthUnit, distanceUnit as LengthUnit)
}
