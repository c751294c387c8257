package app.billing

import app.location4.SavedLocationData

/**
 * Orders saved places by [kind]: 1 name A to Z, 2 oldest saved first, 3 name Z to A, 4 newest
 * saved first. Names compare case-insensitively; a place without a name sorts as an empty name.
 */
class SortComparator(private val kind: Int) : Comparator<Any?> {
    override fun compare(first: Any?, second: Any?): Int {
        val a = first as SavedLocationData
        val b = second as SavedLocationData
        return when (kind) {
            1 -> String.CASE_INSENSITIVE_ORDER.compare(a.name.orEmpty(), b.name.orEmpty())
            2 -> a.saveDate.value.compareTo(b.saveDate.value)
            3 -> String.CASE_INSENSITIVE_ORDER.compare(b.name.orEmpty(), a.name.orEmpty())
            else -> b.saveDate.value.compareTo(a.saveDate.value)
        }
    }
}
