package app.location2

/**
 * A row of the saved list: a place (BaseLocationData) or the ad row, which is the companion.
 */
sealed interface LocationItem {
    companion object Ad : LocationItem
}
