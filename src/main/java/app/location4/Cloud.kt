/*
 * Wraps a remote image URL as one parcelable ImageSource variant.
 */
package app.location4

import kotlinx.parcelize.Parcelize

@Parcelize
data class Cloud(
    val url: String
) : ImageSource
