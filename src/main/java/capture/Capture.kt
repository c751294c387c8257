package capture

import android.graphics.Bitmap
import android.view.View
import androidx.core.view.doOnLayout
import androidx.core.view.drawToBitmap
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** Returns once the view is laid out (at once when it already is). */
suspend fun View.awaitLayout() {
    if (isLaidOut && !isLayoutRequested) return
    suspendCancellableCoroutine { continuation -> doOnLayout { continuation.resume(Unit) } }
}

/** The view as drawn now; a failure when it has no size yet. */
fun View.captureBitmap(): Result<Bitmap> = runCatching { drawToBitmap() }
