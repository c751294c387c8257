package app.filter

import android.os.Parcel
import app.filter.store.Measurable
import kotlinx.datetime.LocalDate as n_2
import kotlinx.datetime.toJavaLocalDate

/**
 * The pair form assigns its first value to start and its second to end. Either endpoint may be
 * null, which leaves that side of the range open.
 */
data class DateRange(
    val start: n_2?,
    val end: n_2?
) : FilterItem, Measurable {
    constructor(altitudeValues: Pair<n_2?, n_2?>) : this(altitudeValues.first, altitudeValues.second)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only each endpoint's java.time date is written, start before end, and the creator must read
        // them back in that same order. A null endpoint is written as a null value.
        dest.writeSerializable(start?.toJavaLocalDate())
        dest.writeSerializable(end?.toJavaLocalDate())
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator<DateRange>(4)
    }
}
