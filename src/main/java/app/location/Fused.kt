/*
 * Models a parameterless location source kept as one shared instance. Any two references compare
 * equal, and the hash is a fixed constant.
 */
package app.location

import android.os.Parcel
import android.os.Parcelable
import app.maps.callbacks.TextBindingAdapter

object Fused : LocationSource {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Fused) return false

        return true
    }

    override fun hashCode(): Int = -923952076

    override fun toString(): String = "Fused"

    override fun toRawString(): String = TextBindingAdapter.stringify(this)

    @JvmField
    val CREATOR: Parcelable.Creator<Fused> = object : Parcelable.Creator<Fused> {
        override fun createFromParcel(parcel: Parcel): Fused {
            // Discards the placeholder int so the stream stays aligned, then returns the singleton
            // instead of building a new object.
            parcel.readInt()
            return Fused
        }

        override fun newArray(size: Int): Array<Fused?> = arrayOfNulls(size)
    }
}
