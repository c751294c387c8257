package app.location

/** The coordinate format the watch shows (UnitSettings' choice of the app's list filter). */
enum class CoordinateFormat { DD, DDM, DMS, UTM, MGRS, Default }
