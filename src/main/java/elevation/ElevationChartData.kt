package elevation

import app.location.DistanceUnit

/**
 * What the elevation chart draws: the sampled elevations, the distance the samples span, and the
 * units of the two axes.
 */
data class ElevationChartData(
    val values: List<Double>,
    val maxValue: Double,
    val unit: DistanceUnit,
    val distanceUnit: DistanceUnit
)
