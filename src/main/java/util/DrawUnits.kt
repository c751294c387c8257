package util

import android.content.Context
import android.graphics.Rect
import android.text.TextPaint

fun Context.dpToPx(dp: Float) = dp * resources.displayMetrics.density

/** The bounds of [text] drawn with this paint. */
fun TextPaint.textBounds(text: String): Rect = Rect().also { getTextBounds(text, 0, text.length, it) }
