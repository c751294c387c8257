package app.filter

import Na.n_2
import android.os.Parcel
import app.filter.store.Measurable
import fa.j_2

/**
 * The pair form assigns its first value to start and its second to end. Either endpoint may be
 * null, which leaves that side of the range open.
 */
data class FromDate(
    val start: n_2?,
    val end: n_2?
) : FilterItem, Measurable {
    constructor(altitudeValues: j_2<n_2?, n_2?>) : this(altitudeValues.X, altitudeValues.Y)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only each endpoint's X is written, start before end, and the creator must read them back
        // in that same order. A null endpoint is written as a null value.
        dest.writeSerializable(start?.X)
        dest.writeSerializable(end?.X)
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator<FromDate>(4)
    }
}
