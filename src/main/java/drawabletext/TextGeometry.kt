package drawabletext

import android.os.Parcel
import android.os.Parcelable
import app.filter.ParcelCreator

/**
 * A point on the canvas, in pixels or relative (0..1) as its user says. Mutable in place.
 */
class Point2(x: Float = 0.0f, y: Float = 0.0f) : Parcelable {
    var X = x
    var Y = y

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeFloat(X)
        out.writeFloat(Y)
    }

    override fun equals(other: Any?): Boolean = other is Point2 && X == other.X && Y == other.Y

    override fun hashCode(): Int = 31 * X.hashCode() + Y.hashCode()

    override fun toString(): String = "Point2(x=$X, y=$Y)"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Point2> = ParcelCreator<Point2>(21)
    }
}

/**
 * A width (X) and height (Y) in pixels; zero until set.
 */
class ViewSize(width: Float = 0.0f, height: Float = 0.0f) : Parcelable {
    var X = width
    var Y = height
    val width get() = X
    val height get() = Y

    constructor(width: Int, height: Int) : this(width.toFloat(), height.toFloat())

    fun set(size: ViewSize) {
        X = size.X
        Y = size.Y
    }

    fun isValid(): Boolean = X > 0.0f && Y > 0.0f

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeFloat(X)
        out.writeFloat(Y)
    }

    override fun equals(other: Any?): Boolean = other is ViewSize && X == other.X && Y == other.Y

    override fun hashCode(): Int = 31 * X.hashCode() + Y.hashCode()

    override fun toString(): String = "ViewSize(width=$X, height=$Y)"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ViewSize> = ParcelCreator<ViewSize>(24)
    }
}

/**
 * The four corners of a rotated text box in pixels, and its centre relative to the canvas (0..1).
 */
data class TextQuad(
    val topLeft: Point2,
    val topRight: Point2,
    val bottomRight: Point2,
    val bottomLeft: Point2,
    val center: Point2
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        listOf(topLeft, topRight, bottomRight, bottomLeft, center).forEach { it.writeToParcel(out, flags) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextQuad> = ParcelCreator<TextQuad>(22)

        /** The edge from a to b with its y turned, as the view's side test takes it. */
        fun difference(a: Point2, b: Point2): Point2 = Point2(a.X - b.X, b.Y - a.Y)
    }
}

/**
 * A text box of textRectSize on a canvas of canvasSize, turned by an angle around its centre.
 * update and moveTo change corners in place.
 */
class TextGeometry(viewSize: ViewSize, rotatedViewSize: ViewSize, bounds: TextQuad) : Parcelable {
    val textRectSize = viewSize
    val canvasSize = rotatedViewSize
    val corners = bounds
    private var radians = 0.0f

    /**
     * Places the box's centre at (x, y) pixels, turned by radians.
     */
    fun update(x: Float, y: Float, radians: Float) {
        this.radians = radians
        val cos = Math.cos(radians.toDouble()).toFloat()
        val sin = Math.sin(radians.toDouble()).toFloat()
        val halfWidth = textRectSize.X / 2.0f
        val halfHeight = textRectSize.Y / 2.0f
        fun place(point: Point2, dx: Float, dy: Float) {
            point.X = x + dx * cos - dy * sin
            point.Y = y + dx * sin + dy * cos
        }
        place(corners.topLeft, -halfWidth, -halfHeight)
        place(corners.topRight, halfWidth, -halfHeight)
        place(corners.bottomRight, halfWidth, halfHeight)
        place(corners.bottomLeft, -halfWidth, halfHeight)
        corners.center.X = if (canvasSize.X > 0.0f) x / canvasSize.X else 0.0f
        corners.center.Y = if (canvasSize.Y > 0.0f) y / canvasSize.Y else 0.0f
    }

    /**
     * Moves the box's centre to (x, y) pixels, keeping its angle.
     */
    fun moveTo(x: Float, y: Float) = update(x, y, radians)

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        textRectSize.writeToParcel(out, flags)
        canvasSize.writeToParcel(out, flags)
        corners.writeToParcel(out, flags)
    }

    override fun equals(other: Any?): Boolean =
        other is TextGeometry && textRectSize == other.textRectSize && canvasSize == other.canvasSize && corners == other.corners

    override fun hashCode(): Int = (31 * textRectSize.hashCode() + canvasSize.hashCode()) * 31 + corners.hashCode()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextGeometry> = ParcelCreator<TextGeometry>(23)
    }
}

/**
 * Where a text's words come from: typed in (Static) or a location value by key (Data).
 */
enum class DrawableTextMode {
    Static,
    Data
}
