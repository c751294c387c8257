/*
 * Describes one screen: key, optional menu resource and orientation mode.
 */
package app.navigation

import androidx.annotation.MenuRes

data class Navigation(
    val key: String,
    @MenuRes
    val optionsMenuId: Int? = null,
    val orientationMode: OrientationMode = OrientationMode.Unlocked
) : NavigationKey
