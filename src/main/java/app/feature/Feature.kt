/*
 * Holds a title, a description and an integer icon id for one feature.
 */
package app.feature

internal data class Feature(val title: String, val description: String, val iconId: Int)
