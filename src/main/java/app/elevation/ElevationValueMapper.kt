/*
 * Maps one untyped input for the map view model. Mode 0 picks a string resource depending on
 * whether a point is present. Other modes turn a distance into its position within the view
 * model's distance range.
 */
package app.elevation

import app.location.LatLng2 as LatLng

class ElevationValueMapper(
    val viewModel: MapViewModel,
    val mode: Int,
) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? {
        return when (mode) {
            0 -> {
                val point = input as LatLng?
                val templateId = if (point != null) 2132018139 else 2132017491
                viewModel.getString(templateId)
            }
            else -> {
                val rawValue = input as Double
                val range = viewModel.getDistanceRange()
                // Clamping keeps the result between 0 and 1: with range 1.0..5.0, a raw 7.0 clamps
                // to 5.0 and maps to 1.0, while a raw 2.0 maps to 0.25.
                val clamped = rawValue.coerceIn(range.start, range.endInclusive)

                // position of the clamped value within the range, from 0 to 1
                val normalized = (clamped - range.start) / (range.endInclusive - range.start)
                normalized
            }
        }
    }
}
