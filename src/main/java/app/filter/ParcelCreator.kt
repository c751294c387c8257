package app.filter

import android.os.Parcel
import android.os.Parcelable
import drawabletext.DrawableText
import drawabletext.DrawableTextMetrics
import drawabletext.DrawableTextParameters
import drawabletext.Point2
import drawabletext.DrawableTextMode as TextAlignment
import drawabletext.TextGeometry
import drawabletext.TextQuad
import drawabletext.ViewSize

/**
 * One creator serves many parcelable types, picked by the integer tag passed in. Each class's
 * CREATOR must pass the tag of its own branch, and newArray must use the same tags. Tags 18 to 24
 * (the drawn texts) are built here; the others wait in ParcelCreatorOutOfBuild.kt.
 */
@Suppress("UNCHECKED_CAST")
class ParcelCreator<T>(private val type:Int):Parcelable.Creator<T> {
    /**
     * Each branch reads values in exactly the order the matching writeToParcel writes them. Moving
     * one read shifts every later read onto the wrong bytes.
     */
    override fun createFromParcel(p:Parcel):T = (
        if(type == 18) DrawableText(
            identifier = p.readLong(),
            text = p.readString()!!,
            color = p.readInt(),
            textStyle = p.readInt(),
            horizontalMetrics = DrawableTextMetrics.CREATOR.createFromParcel(p),
            verticalMetrics = DrawableTextMetrics.CREATOR.createFromParcel(p),
            verticalParameters = DrawableTextParameters.CREATOR.createFromParcel(p),
            horizontalParameters = DrawableTextParameters.CREATOR.createFromParcel(p),
            enabled = p.readInt() != 0,
            key = p.readString()!!,
            mode = TextAlignment.valueOf(p.readString()!!)) else
        if(type == 19) DrawableTextMetrics(
            textSize = p.readFloat(),
            rotation = p.readFloat(),
            position = Point2.CREATOR.createFromParcel(p),
            shouldSwizzle = p.readInt() != 0) else
        if(type == 20) DrawableTextParameters(
            textRectSize = ViewSize.CREATOR.createFromParcel(p),
            rotatedRect = TextGeometry.CREATOR.createFromParcel(p),
            canvasSize = ViewSize.CREATOR.createFromParcel(p),
            swizzled = p.readInt() != 0) else
        if(type == 21) Point2(x = p.readFloat(), y = p.readFloat()) else
        if(type == 22) TextQuad(
            topLeft = Point2.CREATOR.createFromParcel(p),
            topRight = Point2.CREATOR.createFromParcel(p),
            bottomRight = Point2.CREATOR.createFromParcel(p),
            bottomLeft = Point2.CREATOR.createFromParcel(p),
            center = Point2.CREATOR.createFromParcel(p)) else
        if(type == 23) TextGeometry(
            viewSize = ViewSize.CREATOR.createFromParcel(p),
            rotatedViewSize = ViewSize.CREATOR.createFromParcel(p),
            bounds = TextQuad.CREATOR.createFromParcel(p)) else
        if(type == 24) ViewSize(width = p.readFloat(), height = p.readFloat()) else
        throw IllegalArgumentException("parcel kind $type waits in ParcelCreatorOutOfBuild.kt")) as T

    override fun newArray(size:Int):Array<T?> = (
        if(type == 18) arrayOfNulls<DrawableText>(size) else
        if(type == 19) arrayOfNulls<DrawableTextMetrics>(size) else
        if(type == 20) arrayOfNulls<DrawableTextParameters>(size) else
        if(type == 21) arrayOfNulls<Point2>(size) else
        if(type == 22) arrayOfNulls<TextQuad>(size) else
        if(type == 23) arrayOfNulls<TextGeometry>(size) else
        if(type == 24) arrayOfNulls<ViewSize>(size) else
        throw IllegalArgumentException("parcel kind $type waits in ParcelCreatorOutOfBuild.kt")) as Array<T?>
}
