/*
 * Holds one orientation's derived layout state for a text label: the measured text rect, the
 * rotated geometry, the canvas size and whether the swizzle pass has run. DrawableText writes into
 * these objects through set and update calls rather than replacing them, so the fields can stay
 * val.
 */
package drawabletext

import android.os.Parcel
import android.os.Parcelable
import app.filter.ParcelCreator

class DrawableTextParameters(
        val textRectSize: ViewSize,
        val rotatedRect: TextGeometry,
        val canvasSize: ViewSize,
        var swizzled: Boolean) : Parcelable {

    /**
     * Builds fresh empty sizes and points with swizzled false, so the first adjustPosition on
     * metrics that ask for it runs the swizzle pass.
     */
    constructor() :
            this(ViewSize(),
                    TextGeometry(ViewSize(),
                            ViewSize(),
                            TextQuad(
                                    Point2(),
                                    Point2(),
                                    Point2(),
                                    Point2(),
                                    Point2())
                    ),
                    ViewSize(),
                    false)

    override fun describeContents(): Int = 0

    /**
     * Fields are written in declaration order, and the reading side must match it.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            textRectSize.writeToParcel(out, flags)
            rotatedRect.writeToParcel(out, flags)
            canvasSize.writeToParcel(out, flags)
            writeInt((if (swizzled) {1} else {0}))
        }
    }

    companion object {
        // Shared creator; the number selects the type it builds.
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<DrawableTextParameters> = ParcelCreator<DrawableTextParameters>(20)
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is DrawableTextParameters) {
            return false
        }

        // Compares all four fields by value, unlike DrawableText, which compares only by
        // identifier.
        return textRectSize == other.textRectSize
                && rotatedRect == other.rotatedRect
                && canvasSize == other.canvasSize
                && swizzled == other.swizzled
    }

    override fun hashCode(): Int {
        var result = textRectSize.hashCode()
        result = 31 * result + rotatedRect.hashCode()
        result = 31 * result + canvasSize.hashCode()
        // 1231 and 1237 are the values Java's Boolean.hashCode gives for true and false.
        result = 31 * result + if (swizzled) 1231 else 1237
        return result
    }

    override fun toString(): String {
        return "UIDrawableTextParameters(textRectSize=$textRectSize, rotatedRect=$rotatedRect, canvasSize=$canvasSize, swizzled=$swizzled)"
    }
}
