package drawable

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What a style's text shows: its own words, or the value of a location data key.
 */
sealed interface TextContent2 : Parcelable

/** Words typed into the style. */
@Parcelize
data class TextContent(val text: String) : TextContent2

/** The value of the data key; a text that is not enabled is kept but not drawn. */
@Parcelize
data class DataTextContent(val key: String, val enabled: Boolean) : TextContent2

/** A position relative to the photo, 0..1 on each axis; written inline by DrawableTextMetrics. */
data class NormalizedPoint(val x: Double, val y: Double) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(x)
        dest.writeDouble(y)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NormalizedPoint> {
            override fun createFromParcel(source: Parcel) = NormalizedPoint(source.readDouble(), source.readDouble())

            override fun newArray(size: Int): Array<NormalizedPoint?> = arrayOfNulls(size)
        }
    }
}
