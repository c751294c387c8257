/*
 * Adapts a three-argument routing result into result: mode 0 reads routing_data as LocationData2,
 * any other mode as DrawResultWithLocation, and a missing or mistyped entry throws
 * IllegalArgumentException.
 */
package app.routing

import android.os.Bundle
import app.location4.DrawResultWithLocation
import app.location4.LocationData2
import app.location4.LocationDataParams
import app.mapping.LocationParamsMapper

class RoutingResultHandler(@JvmField val result: Function2<Any, LocationDataParams, Unit>, @JvmField val mode: Int) : Function3<String?, String?, Bundle, Unit> {

    override fun invoke(p1: String?, p2: String?, p3: Bundle) {
        when (mode) {
            0 -> {
                val locationData = requireNotNull(p3.get("routing_data") as? LocationData2) { "Bundle.getValue(routing_data) returned null" }
                result(locationData, LocationParamsMapper.toParams(locationData).copy(p1, p2))
            }
            else -> {
                val drawResult = requireNotNull(p3.get("routing_data") as? DrawResultWithLocation) { "Bundle.getValue(routing_data) returned null" }
                // Params come from the nested locationData with p1 and p2 copied in, but the whole
                // draw result is passed as the first argument.
                result(drawResult, LocationParamsMapper.toParams(drawResult.locationData).copy(p1, p2))
            }
        }
    }
}
