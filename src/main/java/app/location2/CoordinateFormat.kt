package app.location2

/**
 * A point as shown: every format (AllCoordinates) or the one chosen (SingleCoordinates).
 */
sealed interface CoordinateFormat
