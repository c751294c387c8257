/*
 * Holds coordinates as the user typed them and turns them into a LatLng2 by trying several textual
 * formats in turn. Equality and hashing compare the raw strings, so "1.0" and "1" are different
 * values even if they convert to the same point.
 */
package app.location

import android.os.Parcel
import android.os.Parcelable
import app.geo2.AlternateCoordinateConverter
import app.geo2.CoordinateConverter
import app.geo2.DmsCoordinateParser
import app.geo2.UtmCoordinateConverter

class LatLngString(val latitude: String, val longitude: String) : Parcelable {
    // First converter that succeeds wins; failing converters are skipped.
    fun toLatLng(): LatLng2? = listOf<CoordinateConverter>(
        DmsCoordinateParser(),
        UtmCoordinateConverter(),
        AlternateCoordinateConverter()
    ).firstNotNullOfOrNull { runCatching { it.convert(this) }.getOrNull() }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LatLngString) return false

        if (latitude != other.latitude) return false
        if (longitude != other.longitude) return false

        return true
    }

    /**
     * Combines the two string hashes with the usual 31 multiplier, so swapping latitude and
     * longitude normally changes the hash.
     */
    override fun hashCode(): Int {
        var result = latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        return result
    }

    override fun toString(): String = "MLatLngString(latitude=$latitude, longitude=$longitude)"

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Latitude is written before longitude, and CREATOR reads them back in that order. Its
        // non-null assertions hold because both properties are non-null.
        parcel.writeString(latitude)
        parcel.writeString(longitude)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LatLngString> = object : Parcelable.Creator<LatLngString> {
            override fun createFromParcel(parcel: Parcel): LatLngString =
                LatLngString(parcel.readString()!!, parcel.readString()!!)

            override fun newArray(size: Int): Array<LatLngString?> = arrayOfNulls(size)
        }
    }
}
