/*
 * Pairs a measured double with an optional accuracy and is used by LocationData for altitude,
 * speed and bearing. The accuracy is parceled behind a 0/1 presence flag.
 */
package app.location

import android.os.Parcel
import android.os.Parcelable

class ValueWithAccuracy(val value: Double, val accuracy: Double?) : Parcelable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ValueWithAccuracy) return false

        // compareTo and the Any? cast give Double.equals semantics for both fields, so -0.0 and
        // 0.0 differ and NaN equals NaN, agreeing with hashCode.
        if (value.compareTo(other.value) != 0) return false
        if (accuracy as Any? != other.accuracy) return false

        return true
    }

    override fun hashCode(): Int {
        var result = value.hashCode()
        result = 31 * result + (accuracy?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "MValueWithAccuracy(value=$value, accuracy=$accuracy)"

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(value)
        // Example: (5.0, null) writes double 5.0 then int 0, while (5.0, 2.0) writes 5.0, 1, 2.0.
        if (accuracy == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(accuracy)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ValueWithAccuracy> = object : Parcelable.Creator<ValueWithAccuracy> {
            override fun createFromParcel(parcel: Parcel): ValueWithAccuracy = ValueWithAccuracy(
                parcel.readDouble(),
                if (parcel.readInt() == 0) null else parcel.readDouble()
            )

            override fun newArray(size: Int): Array<ValueWithAccuracy?> = arrayOfNulls(size)
        }
    }
}
