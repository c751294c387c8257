/*
 * Represents one fixed, stateless location source as a singleton. Equality therefore reduces to a
 * type check, and a parcel carries only a placeholder int.
 */
package app.location

import android.os.Parcel
import android.os.Parcelable
import app.maps.callbacks.TextBindingAdapter

object AddressInput : LocationSource {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AddressInput) return false

        return true
    }

    override fun hashCode(): Int = 886008837

    override fun toString(): String = "AddressInput"

    override fun toRawString(): String = TextBindingAdapter.stringify(this)

    @JvmField
    val CREATOR: Parcelable.Creator<AddressInput> = object : Parcelable.Creator<AddressInput> {
        override fun createFromParcel(parcel: Parcel): AddressInput {
            // Reading the placeholder keeps any fields that an enclosing parcel writes after this
            // one at the right offset. Decoding hands back the existing instance.
            parcel.readInt()
            return AddressInput
        }

        override fun newArray(size: Int): Array<AddressInput?> = arrayOfNulls(size)
    }
}
