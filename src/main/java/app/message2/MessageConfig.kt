/*
 * Parcelable data class of six message fields; @Parcelize generates its parcel reading and
 * writing.
 */
package app.message2

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class MessageConfig(
    val id: String,
    val title: String,
    val description: String,
    val buttonText: String,
    val buttonLink: String,
    val persistent: Boolean,
): Parcelable
