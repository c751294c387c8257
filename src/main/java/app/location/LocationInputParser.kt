/*
 * Maps a raw text to a LocationSource by prefix, returning null when no prefix matches.
 * "Bluetooth;Car" yields Bluetooth("Car"), taking the second ';' segment.
 */
package app.location

object LocationInputParser {
    fun parse(rawString: String): LocationSource? = when {
        rawString.startsWith("AddressInput") -> AddressInput
        rawString.startsWith("Bluetooth") -> Bluetooth(rawString.split(";").getOrNull(1)
            .toString())

        rawString.startsWith("Fused") -> Fused
        rawString.startsWith("Gps") -> Gps
        rawString.startsWith("LatLngInput") -> LatLngInput
        else -> null
    }
}
