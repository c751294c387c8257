package app.filter

import android.os.Parcel
import android.os.Parcelable
import java.time.LocalDate
import kotlinx.datetime.toKotlinLocalDate

/**
 * One creator serves many parcelable types, picked by the integer tag passed in. Each class's
 * CREATOR must pass the tag of its own branch, and newArray must use the same tags. Tags 0 to 4
 * (the filter items) are built here, the last one as the fall-through; tags 5 to 28 and the
 * ServiceRequest reader wait in ParcelCreatorOutOfBuild.kt.
 */
@Suppress("UNCHECKED_CAST")
class ParcelCreator<T>(private val type:Int):Parcelable.Creator<T> {
    /**
     * Each branch reads values in exactly the order the matching writeToParcel writes them. Moving
     * one read shifts every later read onto the wrong bytes.
     */
    override fun createFromParcel(p:Parcel):T = (
        if(type == 0) { p.readInt(); ContainsNotification } else
        if(type == 1) { p.readInt(); ContainsPhoto } else
        if(type == 2) ContainsPhrase(phrase = p.readString()!!) else
        if(type == 3) Distance(
            start = if(p.readInt() == 0) null else p.readDouble(),
            end = if(p.readInt() == 0) null else p.readDouble()) else
        DateRange(
            start = (p.readSerializable() as? LocalDate)?.let { it.toKotlinLocalDate() },
            end = (p.readSerializable() as? LocalDate)?.let { it.toKotlinLocalDate() })) as T

    /**
     * Array types follow the same tags as createFromParcel. The cast is unchecked, so a tag that
     * does not match T fails only where the array is used.
     */
    override fun newArray(size:Int):Array<T?> = (
        if(type == 0) arrayOfNulls<ContainsNotification>(size) else
        if(type == 1) arrayOfNulls<ContainsPhoto>(size) else
        if(type == 2) arrayOfNulls<ContainsPhrase>(size) else
        if(type == 3) arrayOfNulls<Distance>(size) else
        arrayOfNulls<DateRange>(size)) as Array<T?>
}
