package app.comparison

import app.location.LocationData
import app.location4.LocationData2

/**
 * Orders places by their distance from [reference]: kind 0 nearest first, kind 1 farthest first.
 * Without a reference every place counts as equally far, so the order stays.
 */
class ReferenceComparator(private val reference: LocationData?, private val kind: Int) : Comparator<Any?> {
    override fun compare(first: Any?, second: Any?): Int {
        val origin = reference?.coordinate?.latLng ?: return 0
        val a = origin.distanceTo((first as LocationData2).coordinate.latLng)
        val b = origin.distanceTo((second as LocationData2).coordinate.latLng)
        return if (kind == 0) a.compareTo(b) else b.compareTo(a)
    }
}
