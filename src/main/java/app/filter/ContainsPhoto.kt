/*
 * Photo filter marker with no data, kept as one object; it parcels a placeholder int that the
 * tag-1 ParcelCreator reads and drops before returning this same object.
 */
package app.filter

import android.os.Parcel
import android.os.Parcelable
import app.filter.store.Measurable

object ContainsPhoto:FilterItem, Measurable {
    override fun describeContents(): Int { return 0 }
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }
    /**
     * Tag 1 must match ContainsPhoto's branch in ParcelCreator, both in createFromParcel and
     * newArray.
     */
    @JvmField val CREATOR:Parcelable.Creator<ContainsPhoto> = ParcelCreator(1)
    override fun toString(): String {
        return "ContainsPhoto"
    }
    override fun equals(other:Any?):Boolean {
        if(this === other) return true
        if(other !is ContainsPhoto) return false
        return true
    }
    override fun hashCode():Int {
        return 961633608
    }
}
