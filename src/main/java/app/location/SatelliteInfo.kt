/*
 * Carries two satellite counts for a fix. Equality covers both counts, and the parcel holds just
 * the two ints.
 */
package app.location

import android.os.Parcel
import android.os.Parcelable

class SatelliteInfo(val numberOfSatellites: Int, val numberOfUsedSatellites: Int) : Parcelable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SatelliteInfo) return false

        if (numberOfSatellites != other.numberOfSatellites) return false
        if (numberOfUsedSatellites != other.numberOfUsedSatellites) return false

        return true
    }

    override fun hashCode(): Int {
        // Standard 31-based combination: counts 12 and 8 hash to 31 * 12 + 8 = 380.
        var result = numberOfSatellites
        result = 31 * result + numberOfUsedSatellites
        return result
    }

    override fun toString(): String =
        "MSatelliteInfo(numberOfSatellites=$numberOfSatellites, numberOfUsedSatellites=$numberOfUsedSatellites)"

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Written in field order. CREATOR reads them back as constructor arguments, which Kotlin
        // evaluates left to right, so the order lines up.
        parcel.writeInt(numberOfSatellites)
        parcel.writeInt(numberOfUsedSatellites)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SatelliteInfo> = object : Parcelable.Creator<SatelliteInfo> {
            override fun createFromParcel(parcel: Parcel): SatelliteInfo =
                SatelliteInfo(parcel.readInt(), parcel.readInt())

            override fun newArray(size: Int): Array<SatelliteInfo?> = arrayOfNulls(size)
        }
    }
}
