package helpers

import kotlinx.datetime.LocalDate

/** Reads the filter form's ranges. */
object RangeHelpers {
    /** The date an ISO text (2024-05-31) gives, or null for any other text (an unset button's label). */
    fun parseDate(text: String): LocalDate? = runCatching { LocalDate.parse(text.trim()) }.getOrNull()

    /** A range is set when either end is. */
    fun isDefined(range: Pair<*, *>): Boolean = range.first != null || range.second != null
}
