/*
 * Carries the four address parts of a location across an Android Parcel. writeToParcel writes them
 * as strings in constructor order, and CREATOR rebuilds the address by reading them back in that
 * same order.
 */
package app.location4

import android.os.Parcel
import android.os.Parcelable

data class LocationAddress(
    val cityPostcode: String?,
    val state: String?,
    val country: String?,
    val streetWithHouseNumber: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * A null field is written as a null string, and readString returns it as null again.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cityPostcode)
        dest.writeString(state)
        dest.writeString(country)
        dest.writeString(streetWithHouseNumber)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LocationAddress> {
            // Arguments are evaluated left to right, so the reads fill cityPostcode, state,
            // country, streetWithHouseNumber in the order they were written.
            override fun createFromParcel(source: Parcel) =
                LocationAddress(source.readString(), source.readString(), source.readString(), source.readString())

            override fun newArray(size: Int) = arrayOfNulls<LocationAddress>(size)
        }
    }
}
