/*
 * Holds a latitude/longitude pair that is checked on construction, plus geodesic helpers: platform
 * distance, destination on a sphere, whole-degree tiles, and conversion to a platform Location.
 * Every construction path, including parcel decoding and destinationPoint, runs the init checks,
 * so out-of-range or NaN values throw IllegalArgumentException.
 */
package app.location

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import app.conversion.createFromLocation
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

class LatLng2(val latitude: Double, val longitude: Double) : Parcelable {
    init {
        require(latitude in latitudeRange()) { "Latitude ($latitude) has to be between -90.0 and 90.0" }
        require(longitude in longitudeRange()) { "Longitude ($longitude) has to be between -180.0 and 180.0" }
    }

    /**
     * Location.distanceBetween writes the distance in meters into the first slot of the
     * one-element array, which is then widened from Float to Double.
     */
    fun distanceTo(latLng: LatLng2): Double = FloatArray(1).also { Location.distanceBetween(this.latitude, this.longitude, latLng.latitude, latLng.longitude, it) }[0].toDouble()

    // Great-circle destination for a distance in meters and a bearing in degrees.
    fun destinationPoint(distance: Double, bearing: Double): LatLng2 {
        val newLatitude: Double
        val newLongitude: Double
        val earthRadiusMeters = 6371000
        val lat1 = Math.toRadians(latitude)
        val lon1 = Math.toRadians(longitude)
        val bearingRad = Math.toRadians(bearing)
        // Uses a spherical earth of radius 6371000 m. Moving 111195 m at bearing 0 from (0, 0)
        // gives a latitude of about 1.0.
        val lat2 = asin(
            sin(lat1) * cos(distance / earthRadiusMeters) +
                    cos(lat1) * sin(distance / earthRadiusMeters) * cos(bearingRad)
        )

        val lon2 = lon1 + atan2(
            sin(bearingRad) * sin(distance / earthRadiusMeters) * cos(lat1),
            cos(distance / earthRadiusMeters) - sin(lat1) * sin(lat2)
        )

        newLatitude = Math.toDegrees(lat2)
        newLongitude = Math.toDegrees(lon2)

        return if (newLatitude > 90) {
            LatLng2(180 - newLatitude, (newLongitude + 180L + 540L) % 360L - 180L)
        } else if (newLatitude < -90) {
            LatLng2(-180 - newLatitude, (newLongitude + 180L + 540L) % 360L - 180L)
        } else {
            // Adding 540, taking % 360 and subtracting 180 wraps the longitude into range. For
            // example, 190 becomes (730 % 360) - 180 = -170, and -200 becomes 340 - 180 = 160.
            LatLng2(newLatitude, (newLongitude + 540L) % 360L - 180L)
        }
    }

    // Southern and western values map to tile number -value + 1, out-of-range ones to 0.
    fun toTile(): LatLngTile = LatLngTile(
        isNorth = (latitude >= 0),
        isEast = (longitude >= 0),
        latitude =
        if (latitude >= 0) latitude.toInt()
        else (-latitude.toInt() + 1).takeIf { it <= 90 as Int } ?: 0,
        longitude =
        if (longitude >= 0) longitude.toInt()
        else (-longitude.toInt() + 1).takeIf { it <= 180 as Int } ?: 0
    )

    /**
     * Builds a platform Location stamped with the current wall-clock time and passes it, tagged
     * with LatLngInput as its source, to createFromLocation.
     */
    suspend fun fetchLocation() = createFromLocation(Location("").apply {
        latitude = this@LatLng2.latitude
        longitude = this@LatLng2.longitude
        time = System.currentTimeMillis()
    }, LatLngInput)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LatLng2) return false

        // compareTo counts -0.0 and 0.0 as different, which matches the bit-based hash below.
        if (latitude.compareTo(other.latitude) != 0) return false
        if (longitude.compareTo(other.longitude) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds each double's 64 bits into 32 by XOR of the high and low halves, the same scheme
        // Double.hashCode uses.
        val temp = java.lang.Double.doubleToLongBits(latitude)
        var result: Int = (temp xor (temp ushr 32)).toInt()
        val temp2 = java.lang.Double.doubleToLongBits(longitude)
        result = 31 * result + (temp2 xor (temp2 ushr 32)).toInt()
        return result
    }

    override fun toString(): String = "MLatLng(latitude=$latitude, longitude=$longitude)"

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LatLng2> = object : Parcelable.Creator<LatLng2> {
            // Arguments evaluate left to right, so the first double read becomes the latitude,
            // matching writeToParcel.
            override fun createFromParcel(parcel: Parcel): LatLng2 = LatLng2(parcel.readDouble(), parcel.readDouble())

            override fun newArray(size: Int): Array<LatLng2?> = arrayOfNulls(size)
        }
    }
}

/**
 * Both ranges are closed, so -90, 90, -180 and 180 are all accepted.
 */
private fun latitudeRange() = -90.0..90.0
private fun longitudeRange() = -180.0..180.0
