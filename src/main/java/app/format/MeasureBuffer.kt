package app.format

/**
 * Compass formatting (kind 4): the direction name of a bearing.
 */
class MeasureBuffer(private val kind: Int) {

    /**
     * The nearest of the eight compass points to this bearing in degrees, e.g. 100 gives "E".
     */
    fun Int.toDirection(): String {
        val sector = Math.floorMod(this + 22, 360) / 45
        return DIRECTIONS[sector]
    }

    private companion object {
        val DIRECTIONS = arrayOf("N", "NE", "E", "SE", "S", "SW", "W", "NW")
    }
}
