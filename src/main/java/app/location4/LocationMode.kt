package app.location4

/**
 * The coordinate format shown; ALL shows every format, Default plain decimal degrees. The ordinal
 * is the page position.
 */
enum class LocationMode(private val label: String) {
    ALL("All"),
    DD("DD"),
    DDM("DDM"),
    DMS("DMS"),
    UTM("UTM"),
    MGRS("MGRS"),
    Default("Default");

    fun label(): String = label

    companion object {
        fun fromKey(key: String): LocationMode? = entries.firstOrNull { it.name == key }

        fun fromPosition(position: Int): LocationMode = entries.getOrElse(position) { ALL }
    }
}
