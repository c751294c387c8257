/*
 * Filter item holding a start and end value, either of which may be null. Each end parcels as a
 * presence flag plus an optional double, which the tag-3 ParcelCreator reads back in the same
 * order.
 */
package app.filter

import android.os.Parcel
import android.os.Parcelable
import app.filter.store.Measurable

class Distance(val start:Double?, val end:Double?):FilterItem, Measurable {
    constructor(altitudeValues:Pair<Double?, Double?>):this(altitudeValues.first, altitudeValues.second)
    override fun describeContents(): Int { return 0 }
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Example: start=null, end=2.5 writes 0, then 1 and 2.5; the reader takes a double only
        // after a nonzero flag.
        start.let { if(it == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeDouble(it) } }
        end.let { if(it == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeDouble(it) } }
    }
    // compares the boxed values, so NaN equals NaN and 0.0 differs from -0.0
    override fun equals(other:Any?):Boolean {
        if(this === other) return true
        if(other !is Distance) return false
        if(start as Any? != other.start) return false
        if(end as Any? != other.end) return false
        return true
    }
    override fun hashCode():Int {
        // Built from Double.hashCode to agree with the boxed equals; null ends count as 0, so
        // Distance(null, null) hashes to 0.
        return (start?.hashCode() ?: 0) * 31 + (end?.hashCode() ?: 0)
    }
    override fun toString():String {
        return "Distance(start=$start, end=$end)"
    }
    companion object {
        @JvmField
        val CREATOR:Parcelable.Creator<Distance> = ParcelCreator(3)
    }
}
