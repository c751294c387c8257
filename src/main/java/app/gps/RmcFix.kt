/*
 * Holds one RMC position fix with optional speed and direction, stamped with its receive time.
 */
package app.gps

import app.location.LatLng2

internal data class RmcFix(val latLng: LatLng2, val speed: Double?, val direction: Double?, val time: Long) : GpsFix {
    override fun toString(): String {
        return "RMC(latLng=$latLng, speed=$speed, direction=$direction, time=$time)"
    }
}
