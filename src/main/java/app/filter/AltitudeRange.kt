package app.filter

import app.filter.store.Measurable
import kotlinx.parcelize.Parcelize

/** Altitudes in metres between start and end; a null end leaves that side open. */
@Parcelize
data class AltitudeRange(val start: Double?, val end: Double?) : FilterItem, Measurable {
    constructor(altitudeValues: Pair<Double?, Double?>) : this(altitudeValues.first, altitudeValues.second)
}
