package units

/**
 * The coordinate format MainActivity hands to the compass: the display formats of
 * geo.CoordinateSystem, whose Default is signed decimal degrees.
 */
typealias AlignmentMode = geo.CoordinateSystem
