package app.location4

/**
 * Orders of the saved list; the ordinal picks the comparator and the sort dialog's row.
 */
enum class SortType {
    AToZ,
    ZToA,
    NewToOld,
    OldToNew,
    DistanceAsc,
    DistanceDesc;

    companion object {
        val options: List<SortType> = entries
    }
}
