/*
 * A single-instance location source with no state. Equality only checks the type, and writing it
 * puts one placeholder int into the parcel.
 */
package app.location

import android.os.Parcel
import android.os.Parcelable
import app.maps.callbacks.TextBindingAdapter

object Gps : LocationSource {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Gps) return false

        return true
    }

    override fun hashCode(): Int = -523865093

    override fun toString(): String = "Gps"

    override fun toRawString(): String = TextBindingAdapter.stringify(this)

    @JvmField
    val CREATOR: Parcelable.Creator<Gps> = object : Parcelable.Creator<Gps> {
        override fun createFromParcel(parcel: Parcel): Gps {
            // Reading that int back keeps this in step with writeToParcel. The result is always
            // the shared Gps object.
            parcel.readInt()
            return Gps
        }

        override fun newArray(size: Int): Array<Gps?> = arrayOfNulls(size)
    }
}
