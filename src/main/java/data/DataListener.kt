package data

/** Hears of the saved places' changes from the DataManager. */
interface DataListener {
    fun onDataChanged()

    fun onDataLoaded() = Unit
}
