/*
 * Computes one of four derived values from three untyped inputs, chosen by mode. Mode 0 gives a
 * heading and destination from a point, and mode 1 tells whether the distance slider is usable.
 * Mode 2 samples an elevation profile from cached tiles, and any other mode picks a progress
 * value.
 */
package app.elevation

import app.location.LatLng2 as LatLng
import app.location.LatLngTile
import model.ElevationResult
import model.LatLngDistance
import progress.ProgressState
import app.elevation2.ElevationTileHolder

class ElevationSampler(val mode: Int) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?, third: Any?): Any? = when (mode) {
        0 -> {
            val point = first as LatLng?
            val distance = second as Double
            val idx = third as Int
            // A null point yields null instead of a LatLngDistance.
            point?.let {
                // The third input serves both as the index and as the heading passed to
                // destinationPoint.
                val heading = idx.toDouble()
                LatLngDistance(heading, point, point.destinationPoint(distance, heading))
            }
        }
        1 -> {
            val range = first as Double
            val sliderError = second as Throwable?
            val loading = third as Boolean
            // The result is true only when the range is positive, there is no slider error and
            // nothing is loading.
            range > 0.0 && sliderError == null && !loading
        }
        2 -> {
            val latLngList = first as List<LatLng>
            val elevationTileHolders = second as Map<LatLngTile, ElevationTileHolder>
            val ratio = third as Double
            // Only indexes up to cutoff are sampled. With 11 points and ratio 0.3, the cutoff is
            // (0.7 × 10).toInt() = 7, so indexes 0 to 7 are looked up. Ratio 0 samples every
            // point, and ratio 1 samples only the first.
            val cutoff = ((1.0 - ratio) * (latLngList.size - 1)).toInt()
            var hasMissing = false
            // points past the cutoff stay at 0.0
            val computed = latLngList.mapIndexed { idx, latLng ->
                var elevation = 0.0
                if (idx <= cutoff) {
                    val tileItem = elevationTileHolders[latLng.toTile()]
                    val value = tileItem?.getElevation(latLng)
                    // hasMissing is set once any sampled point lacks a tile or a value. Such a
                    // point stays at 0.0, so the result keeps one entry per input point.
                    if (value == null && !hasMissing) {
                        hasMissing = true
                    }
                    if (value != null) {
                        elevation = value
                    }
                }
                elevation
            }
            ElevationResult(computed, hasMissing)
        }
        else -> {
            val state = first as ProgressState?
            val progress = second as Int
            val hasError = third as Boolean

            // With an error, the stored state's progress is used, or 0 when there is no state;
            // otherwise the incoming progress passes through.
            if (hasError) state?.progress ?: 0 else progress
        }
    }
}
