/*
 * Wraps an on-disk File as one parcelable ImageSource variant.
 */
package app.location4

import kotlinx.parcelize.Parcelize
import java.io.File

@Parcelize
data class Local(val file: File): ImageSource
