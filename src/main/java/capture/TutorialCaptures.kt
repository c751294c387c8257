package capture

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children

// The pictures the text-on-photo tutorials draw in their first steps (TutorialFactory); null when
// the view has no size yet.

/** The style editor as it is drawn: its photo and texts. */
fun captureViewBitmap(view: View): Bitmap? = view.captureBitmap().getOrNull()

/** The style editor's tools: the last, bottom part of its layout. */
fun captureOverlayBitmap(view: View): Bitmap? =
    ((view as? ViewGroup)?.children?.lastOrNull() ?: view).captureBitmap().getOrNull()

/** The style preview as it is drawn: the photo or camera with the chosen style's texts. */
fun capturePreviewBitmap(view: View): Bitmap? = view.captureBitmap().getOrNull()
