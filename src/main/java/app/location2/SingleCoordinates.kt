/*
 * Holds a named position's latitude and longitude as text in a single format.
 */
package app.location2

data class SingleCoordinates(
    val latitude: String,
    val longitude: String,
    val name: String
) : CoordinateFormat {
    override fun toString(): String =
        "Single(latitude=$latitude, longitude=$longitude, name=$name)"
}
