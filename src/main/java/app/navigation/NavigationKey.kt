package app.navigation

/**
 * What a screen declares about itself: a [Navigation], or the companion, which stands for a screen
 * that tracks nothing and keeps the orientation and menu as they are.
 */
sealed interface NavigationKey {
    companion object : NavigationKey
}

enum class OrientationMode { Unlocked, Landscape, Portrait, ReverseLandscape, ReversePortrait, SmallScreenPortrait }
