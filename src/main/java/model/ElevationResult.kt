package model

/** The heights sampled along a line, and whether a point had no tile to read it from. */
data class ElevationResult(val elevations: List<Double>, val hasMissing: Boolean)
