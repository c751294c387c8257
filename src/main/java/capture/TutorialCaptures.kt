package capture

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import androidx.core.view.children
import androidx.core.view.drawToBitmap

// The pictures the text-on-photo tutorials draw in their first steps (TutorialFactory; the capture
// functions give null when the view has no size yet), and the map tutorial's layout pictures.

/** The style editor as it is drawn: its photo and texts. */
fun captureViewBitmap(view: View): Bitmap? = view.captureBitmap().getOrNull()

/** The style editor's tools: the last, bottom part of its layout. */
fun captureOverlayBitmap(view: View): Bitmap? =
    ((view as? ViewGroup)?.children?.lastOrNull() ?: view).captureBitmap().getOrNull()

/** The style preview as it is drawn: the photo or camera with the chosen style's texts. */
fun capturePreviewBitmap(view: View): Bitmap? = view.captureBitmap().getOrNull()

/** The layout [layoutId] drawn at its own size, at most [view]'s: a map tutorial step's picture. */
fun captureLayoutBitmap(view: View, layoutId: Int): Bitmap =
    LayoutInflater.from(view.context).inflate(layoutId, view as? ViewGroup, false).run {
        // Measured as [view] would measure it, from its own layout parameters.
        measure(
            ViewGroup.getChildMeasureSpec(MeasureSpec.makeMeasureSpec(view.width, MeasureSpec.AT_MOST), 0, layoutParams.width),
            ViewGroup.getChildMeasureSpec(MeasureSpec.makeMeasureSpec(view.height, MeasureSpec.AT_MOST), 0, layoutParams.height),
        )
        layout(0, 0, measuredWidth, measuredHeight)
        drawToBitmap()
    }
