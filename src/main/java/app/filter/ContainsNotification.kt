/*
 * Marker filter item with no data, held as one object; after a parcel round trip the tag-0
 * ParcelCreator returns this same object, so equals and hashCode stay consistent.
 */
package app.filter

import android.os.Parcel
import android.os.Parcelable
import app.filter.store.Measurable

object ContainsNotification:FilterItem, Measurable {
    override fun describeContents(): Int { return 0 }
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Placeholder; branch 0 of ParcelCreator reads and drops this int.
        dest.writeInt(1)
    }
    @JvmField val CREATOR:Parcelable.Creator<ContainsNotification> = ParcelCreator(0)
    override fun toString(): String {
        return "ContainsNotification"
    }
    override fun equals(other:Any?):Boolean {
        if(this === other) return true
        if(other !is ContainsNotification) return false
        return true
    }
    override fun hashCode():Int {
        return 26043669
    }
}
