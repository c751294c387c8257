package util

import android.graphics.Rect
import android.text.TextPaint

/** The bounds of [text] drawn with this paint. */
fun TextPaint.textBounds(text: String): Rect = Rect().also { getTextBounds(text, 0, text.length, it) }
