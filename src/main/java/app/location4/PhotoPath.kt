/*
 * Pairs a local and a cloud path for one photo; either may be null.
 */
package app.location4

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PhotoPath(
    val local: String?,
    val cloud: String?
) : Parcelable
