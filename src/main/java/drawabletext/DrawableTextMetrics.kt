/*
 * Holds one orientation's placement of a text label: a size multiplier on a ninth of the canvas
 * width, a rotation in half turns, a relative position and a flag asking for the swizzle pass.
 * DrawableText reads and changes these fields in place.
 */
package drawabletext

import android.os.Parcel
import android.os.Parcelable
import app.filter.ParcelCreator

class DrawableTextMetrics(
        var textSize: Float,
        var rotation: Float,
        val position: Point2,
        var shouldSwizzle: Boolean) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * The reading side must follow this field order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeFloat(textSize)
            writeFloat(rotation)
            position.writeToParcel(out, flags)
            writeInt((if (shouldSwizzle) {1} else {0}))
        }
    }

    companion object {
        // Shared creator; the number selects the type it builds.
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<DrawableTextMetrics> = ParcelCreator<DrawableTextMetrics>(19)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is DrawableTextMetrics) {
            return false
        }

        // Floats are compared with compareTo, so NaN equals NaN and 0.0 differs from -0.0, which
        // matches Float.hashCode in hashCode.
        return textSize.compareTo(other.textSize) == 0
                && rotation.compareTo(other.rotation) == 0
                && position == other.position
                && shouldSwizzle == other.shouldSwizzle
    }

    override fun hashCode(): Int {
        var result = textSize.hashCode()
        result = 31 * result + rotation.hashCode()
        result = 31 * result + position.hashCode()
        // 1231 and 1237 are the values Java's Boolean.hashCode gives for true and false.
        result = 31 * result + if (shouldSwizzle) 1231 else 1237
        return result
    }

    override fun toString(): String {
        return "UIDrawableTextMetrics(textSize=$textSize, rotation=$rotation, position=$position, shouldSwizzle=$shouldSwizzle)"
    }
}
