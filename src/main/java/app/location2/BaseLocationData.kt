/*
 * Wraps a location with its distance as a LocationItem entry.
 */
package app.location2

data class BaseLocationData(
    val locationData: LocationDataWithDistance
) : LocationItem {
    override fun toString(): String = "BaseData(locationData=$locationData)"
}
