/*
 * Filter item holding one phrase, compared and hashed by that string alone. It parcels just the
 * string, which the tag-2 ParcelCreator reads back; a null string there throws.
 */
package app.filter

import android.os.Parcel
import android.os.Parcelable
import app.filter.store.Measurable

class ContainsPhrase(val phrase:String):FilterItem, Measurable {
    override fun describeContents(): Int { return 0 }
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The only field written, so the reader's single readString must stay paired with it.
        dest.writeString(phrase)
    }
    override fun equals(other:Any?):Boolean {
        if(this === other) return true
        if(other !is ContainsPhrase) return false
        if(phrase != other.phrase) return false
        return true
    }
    override fun hashCode():Int {
        return phrase.hashCode()
    }
    override fun toString():String {
        return "ContainsPhrase(phrase=$phrase)"
    }
    companion object {
        @JvmField
        val CREATOR:Parcelable.Creator<ContainsPhrase> = ParcelCreator(2)
    }
}
