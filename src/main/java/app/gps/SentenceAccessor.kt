package app.gps

import net.sf.marineapi.nmea.sentence.GGASentence

// Reads one GGA value: 0 altitude, 1 its units, 2 geoidal height, else its units
internal class SentenceAccessor(private val sentence: GGASentence, private val index: Int) :
    () -> Any {
    /**
     * Any index other than 0 to 2 gives geoidal height units. Errors thrown here are caught by
     * toMeters.
     */
    override fun invoke(): Any {
        return when (index) {
            0 -> {
                sentence.altitude
            }
            1 -> {
                sentence.altitudeUnits
            }
            2 -> {
                sentence.geoidalHeight
            }
            else -> {
                sentence.geoidalHeightUnits
            }
        }
    }
}
