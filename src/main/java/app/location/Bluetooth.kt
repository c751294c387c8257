/*
 * Represents a location source identified by a name. Equality and hashing use only that name, and
 * the parcel holds just the name string.
 */
package app.location

import android.os.Parcel
import android.os.Parcelable
import app.maps.callbacks.TextBindingAdapter

class Bluetooth(val name: String) : LocationSource {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun toString(): String = "Bluetooth(name=$name)"

    override fun toRawString(): String = TextBindingAdapter.stringify(this)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Bluetooth) return false

        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Bluetooth> = object : Parcelable.Creator<Bluetooth> {
            // The name is never null when written, so the non-null assertion holds for parcels
            // made by writeToParcel. A null read here throws.
            override fun createFromParcel(parcel: Parcel): Bluetooth = Bluetooth(parcel.readString()!!)

            override fun newArray(size: Int): Array<Bluetooth?> = arrayOfNulls(size)
        }
    }
}
