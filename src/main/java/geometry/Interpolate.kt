package geometry

/** The smallest of a box's four corner coordinates. */
fun interpolateStart(a: Float, b: Float, c: Float, d: Float): Float = minOf(a, b, c, d)

/** The largest of a box's four corner coordinates. */
fun interpolateEnd(a: Float, b: Float, c: Float, d: Float): Float = maxOf(a, b, c, d)
