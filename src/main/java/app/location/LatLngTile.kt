/*
 * Names a whole-degree tile by unsigned degree magnitudes plus hemisphere flags, as produced by
 * LatLng2.toTile. Both magnitudes are checked against closed ranges in init, so decoding a parcel
 * with bad values throws IllegalArgumentException.
 */
package app.location

import android.os.Parcel
import android.os.Parcelable

class LatLngTile(
    val latitude: Int,
    val longitude: Int,
    val isNorth: Boolean,
    val isEast: Boolean
) : Parcelable {
    init {
        require(latitude in latitudeRange) { "Latitude ($latitude) has to be between 0 and 90" }
        require(longitude in longitudeRange) { "Longitude ($longitude) has to be between 0 and 180" }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LatLngTile) return false

        if (isNorth != other.isNorth) return false
        if (latitude != other.latitude) return false
        if (isEast != other.isEast) return false
        if (longitude != other.longitude) return false

        return true
    }

    override fun hashCode(): Int {
        var result = isNorth.hashCode()
        result = 31 * result + latitude
        result = 31 * result + isEast.hashCode()
        result = 31 * result + longitude
        return result
    }

    override fun toString(): String =
        "MLatLngTile(isNorth=$isNorth, latitude=$latitude, isEast=$isEast, longitude=$longitude)"

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The booleans go out as 0/1 ints in the order north flag, latitude, east flag, longitude,
        // which differs from the constructor's parameter order.
        parcel.writeInt(if (isNorth) 1 else 0)
        parcel.writeInt(latitude)
        parcel.writeInt(if (isEast) 1 else 0)
        parcel.writeInt(longitude)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LatLngTile> = object : Parcelable.Creator<LatLngTile> {
            override fun createFromParcel(parcel: Parcel): LatLngTile {
                // Reads into named locals first because the parcel order differs from the
                // constructor's. Any nonzero int decodes as true.
                val isNorth = parcel.readInt() != 0
                val latitude = parcel.readInt()
                val isEast = parcel.readInt() != 0
                val longitude = parcel.readInt()
                return LatLngTile(latitude, longitude, isNorth, isEast)
            }

            override fun newArray(size: Int): Array<LatLngTile?> = arrayOfNulls(size)
        }

        /**
         * Tile values are non-negative magnitudes, and the sign lives in isNorth and isEast. For
         * example, LatLng2.toTile maps latitude -12.5 to 13 with isNorth false.
         */
        val latitudeRange = 0..90
        val longitudeRange = 0..180
    }
}
