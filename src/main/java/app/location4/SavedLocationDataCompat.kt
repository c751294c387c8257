/*
 * Parcelable holder whose saved location is nullable and defaults to null.
 */
package app.location4

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SavedLocationDataCompat(
    val savedLocationData: SavedLocationData? = null
) : Parcelable
