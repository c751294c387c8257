/*
 * Size, rotation, position and a swizzle flag for one orientation of a text, checked on
 * construction and written inline by its owner's Parcel code.
 */
package drawable

import android.os.Parcel
import android.os.Parcelable

data class DrawableTextMetrics(
    val textSize: Double,
    val rotation: Double,
    val position: NormalizedPoint,
    val shouldSwizzle: Boolean
) : Parcelable {

    init {
        // Both ranges are inclusive: rotation 1.0 or textSize 0.0 passes, rotation 1.5 throws
        // IllegalArgumentException; values read from a Parcel are checked too.
        require(rotation in -1.0..1.0) {
            "rotation ($rotation) has to be between -1.0 and 1.0"
        }
        require(textSize in 0.0..1.0) {
            "textSize ($textSize) has to be between 0.0 and 1.0"
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(textSize)
        dest.writeDouble(rotation)
        // Position is written inline, so NormalizedPoint.CREATOR must read it at this same point.
        position.writeToParcel(dest, flags)
        // The flag goes out as 1 or 0; on read any nonzero int counts as true.
        dest.writeInt(if (shouldSwizzle) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DrawableTextMetrics> {
            override fun createFromParcel(source: Parcel): DrawableTextMetrics {
                return DrawableTextMetrics(
                    textSize = source.readDouble(),
                    rotation = source.readDouble(),
                    position = NormalizedPoint.CREATOR.createFromParcel(source),
                    shouldSwizzle = source.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<DrawableTextMetrics?> {
                return arrayOfNulls<DrawableTextMetrics>(size)
            }
        }
    }
}
