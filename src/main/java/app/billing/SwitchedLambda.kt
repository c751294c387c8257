package app.billing

import android.location.Location
import app.compass.CompassViewModel
import app.location.LocationData
import kotlin.math.roundToInt

/**
 * Single-argument callbacks merged into one class: [switch] selects the behaviour and
 * [captured] is the object the callback works on.
 */
class SwitchedLambda(
    val switch: Int,
    val captured: Any
) : (Any?) -> Any? {

    /**
     * Every branch casts p and captured to the types its switch value expects, so a mismatched
     * pairing throws ClassCastException. Branches that only act return Unit.
     */
    override fun invoke(p: Any?): Any? {
        when (switch) {
            19 -> {
                val currentLocation = p as LocationData?
                val viewModel = captured as CompassViewModel
                // The result is null when there is no target or no current coordinate.
                return viewModel.targetLatLng?.let { target ->
                    currentLocation?.coordinate?.latLng?.let { current ->
                        val currentPoint = Location("").apply {
                            latitude = current.latitude
                            longitude = current.longitude
                        }
                        val targetPoint = Location("").apply {
                            latitude = target.latitude
                            longitude = target.longitude
                        }
                        // bearingTo returns degrees in the range -180..180; the bearing is
                        // given as 0..359 (west is 270).
                        ((currentPoint.bearingTo(targetPoint) + 360) % 360).roundToInt()
                    }
                }
            }
            else -> error("SwitchedLambda kind $switch is not in the build (SwitchedLambdaOutOfBuild.kt)")
        }
    }
}
