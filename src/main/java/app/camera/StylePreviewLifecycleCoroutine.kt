/*
 * Suspends until the fragment's lifecycle is at least STARTED, then navigates up; nothing happens
 * when no navigation controller is found.
 */
package app.camera

import androidx.lifecycle.withStarted
import app.support.CursorUtils
import com.quanoria.android.apps.text.photo.lib.android.ui.preview.StylePreviewFragment
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.stylePreviewLifecycleCoroutine(fragment: StylePreviewFragment) {
    fragment.lifecycle.withStarted {
        CursorUtils.findNavControllerOrNull(fragment)?.navigateUp()
    }
}
