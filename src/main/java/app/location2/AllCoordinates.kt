/*
 * Holds one position as preformatted latitude and longitude strings in each of five notations: DD,
 * DDM, DMS, UTM and MGRS.
 */
package app.location2

data class AllCoordinates(
    val latitudeDD: String,
    val longitudeDD: String,
    val latitudeDDM: String,
    val longitudeDDM: String,
    val latitudeDMS: String,
    val longitudeDMS: String,
    val latitudeUTM: String,
    val longitudeUTM: String,
    val latitudeMGRS: String,
    val longitudeMGRS: String
) : CoordinateFormat {
    /**
     * toString labels the value "All" rather than the class name, just as SingleCoordinates uses
     * "Single".
     */
    override fun toString(): String =
        "All(latitudeDD=$latitudeDD, longitudeDD=$longitudeDD, latitudeDDM=$latitudeDDM, " +
            "longitudeDDM=$longitudeDDM, latitudeDMS=$latitudeDMS, longitudeDMS=$longitudeDMS, " +
            "latitudeUTM=$latitudeUTM, longitudeUTM=$longitudeUTM, latitudeMGRS=$latitudeMGRS, " +
            "longitudeMGRS=$longitudeMGRS)"
}
