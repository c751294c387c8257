package app.compass

/**
 * A compass dial's radius and centre, in view pixels.
 */
data class CompassPoint(val radius: Float, val centerX: Float, val centerY: Float)

/** The compact compass's name for the same dial. */
typealias Dial = CompassPoint
