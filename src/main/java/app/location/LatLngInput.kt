/*
 * Marks positions entered as raw coordinates; LatLng2.fetchLocation passes it as the source. As a
 * singleton it parcels as one placeholder int and compares equal only to itself.
 */
package app.location

import android.os.Parcel
import android.os.Parcelable
import app.maps.callbacks.TextBindingAdapter

object LatLngInput : LocationSource {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LatLngInput) return false

        return true
    }

    override fun hashCode(): Int = 1240263861

    override fun toString(): String = "LatLngInput"

    override fun toRawString(): String = TextBindingAdapter.stringify(this)

    @JvmField
    val CREATOR: Parcelable.Creator<LatLngInput> = object : Parcelable.Creator<LatLngInput> {
        override fun createFromParcel(parcel: Parcel): LatLngInput {
            // This read must match the write so that enclosing parcels decode correctly. The
            // instance itself is reused.
            parcel.readInt()
            return LatLngInput
        }

        override fun newArray(size: Int): Array<LatLngInput?> = arrayOfNulls(size)
    }
}
