/*
 * One styled text with separate metrics for horizontal and vertical layout, sent through a Parcel
 * field by field. writeToParcel and CREATOR share one order: id, text as a nested Parcelable,
 * color, style, then horizontal and vertical metrics.
 */
package drawable

import android.os.Parcel
import android.os.Parcelable

data class DrawableText(
    val id: Long,
    val text: TextContent2,
    val color: Int,
    val textStyle: Int,
    val horizontalMetrics: DrawableTextMetrics,
    val verticalMetrics: DrawableTextMetrics
) : Parcelable {

    init {
        // Only styles 0 to 3 pass; any other value, including one read from a Parcel, throws
        // IllegalArgumentException.
        require(textStyle in arrayOf(0, 1, 2, 3)) { "text style $textStyle not supported" }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeParcelable(text, flags)
        dest.writeInt(color)
        dest.writeInt(textStyle)
        // Metrics are written inline with no type header, so they are read with
        // DrawableTextMetrics.CREATOR rather than readParcelable.
        horizontalMetrics.writeToParcel(dest, flags)
        verticalMetrics.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DrawableText> {
            override fun createFromParcel(source: Parcel): DrawableText {
                return DrawableText(
                    id = source.readLong(),
                    text = source.readParcelable(TextContent2::class.java.classLoader)!!,
                    color = source.readInt(),
                    textStyle = source.readInt(),
                    horizontalMetrics = DrawableTextMetrics.CREATOR.createFromParcel(source),
                    verticalMetrics = DrawableTextMetrics.CREATOR.createFromParcel(source)
                )
            }

            override fun newArray(size: Int): Array<DrawableText?> {
                return arrayOfNulls<DrawableText>(size)
            }
        }
    }
}
