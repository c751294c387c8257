package app.location4

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Lets an absent SavedLocationData travel as a non-null Parcelable, defaulting to null.
 */
@Parcelize
data class SavedLocationDataCompat(
    val savedLocationData: SavedLocationData? = null
) : Parcelable
