/*
 * Pairs a location view with its distance, already formatted as text; toString uses a different
 * label.
 */
package app.location2

data class LocationDataWithDistance(
    val locationData: LocationDataView,
    val distance: String
) {
    override fun toString(): String =
        "LocationDataViewWithDistance(locationData=$locationData, distance=$distance)"
}
