/*
 * Bundles optional inputs for a location as a Parcelable: name, tags, two photo path strings and a
 * notification radius. Every field defaults to null, so callers set only what they have.
 */
package app.location4

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class LocationDataParams(
    val name: String? = null,
    val tags: String? = null,
    val clearPhotoPath: String? = null,
    val photoPath: String? = null,
    val notificationRadius: Double? = null
) : Parcelable
