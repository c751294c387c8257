package app.filter.store

/** Told by FilterStore when the filters change. */
interface FilterObserver {
    fun onFiltersChanged()
}
