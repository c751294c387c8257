package chart

/**
 * Told which sample the elevation chart's cursor is on.
 */
interface ChartDelegate {
    fun onPositionSelected(index: Int)
}
