/*
 * Plain pair of a required title and an optional description; it is not Parcelable.
 */
package app.location4

data class TitleDescription(
    val title: String,
    val description: String?
)
