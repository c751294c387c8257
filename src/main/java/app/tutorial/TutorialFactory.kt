/*
 * Builds the tutorial dialog for one of two screens, chosen by kind. createTutorial takes the
 * fragment's root view and captures bitmaps of it on Dispatchers.IO. It then assembles a
 * DialogRequest with a title and ordered steps: SingleCapture steps carry an image and an anchor
 * point, and MultiCapture steps carry view ids. Kind 0 gives a two-step request, and any other
 * kind gives a nine-step one. The companion holds one shared instance per kind.
 */
package app.tutorial

import android.graphics.Point
import app.screenshot.DialogRequest
import app.screenshot.MultiCapture
import app.screenshot.SingleCapture
import app.ui.util.MiscHelpers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.fragment.app.Fragment
import capture.captureOverlayBitmap
import capture.capturePreviewBitmap
import capture.captureViewBitmap
import com.melralor.gps.coordinates.lite.R

class TutorialFactory(@JvmField val kind: Int) {
    /**
     * Must be called from a coroutine. Returns null when the fragment has no view or when a
     * required capture returns null.
     */
    suspend fun createTutorial(fragment: Fragment): DialogRequest? {
        return if (kind == 0) {
            val layout = fragment.view
            if (layout == null) null
            else {
                // If this capture is null, the function returns at once and the overlay capture is
                // never attempted.
                val baseImage = withContext(Dispatchers.IO) {
                    captureViewBitmap(layout)
                } ?: return null
                val overlayImage = withContext(Dispatchers.IO) {
                    captureOverlayBitmap(layout)
                }
                // A missing overlay yields no dialog at all, not a one-step request.
                if (overlayImage == null) null
                else {
                    // The second anchor is centred horizontally and sits half the overlay's height
                    // plus 4 px above the bottom. With layout height 1000 and overlay height 200,
                    // y = 1000 - 100 - 4 = 896.
                    DialogRequest(
                        "StyleEditorTutorial", MiscHelpers.getStringFromFragment(2132018336, fragment), listOf(
                            SingleCapture(
                                MiscHelpers.getStringFromFragment(2132018077, fragment),
                                Point(layout.width / 2, layout.height / 2),
                                baseImage
                            ),
                            SingleCapture(
                                MiscHelpers.getStringFromFragment(2132018076, fragment),
                                Point(layout.width / 2, layout.height - (overlayImage.height / 2) - 4),
                                overlayImage
                            )
                        )
                    )
                }
            }
        } else {
            // Every kind other than 0 takes this branch, not only 1.
            val layout = fragment.view
            if (layout == null) null
            else {
                val baseImage = withContext(Dispatchers.IO) {
                    capturePreviewBitmap(layout)
                } ?: return null

                // Only the first step carries a bitmap. Each later step names a single view id
                // instead.
                DialogRequest(
                    "StylePreviewTutorial", MiscHelpers.getStringFromFragment(2132017365, fragment), listOf(
                        SingleCapture(
                            MiscHelpers.getStringFromFragment(2132018349, fragment),
                            Point(layout.width / 2, layout.height / 2),
                            baseImage
                        ),
                        MultiCapture(
                            MiscHelpers.getStringFromFragment(2132018360, fragment),
                            listOf(R.id.stylePreviewRotationButton)
                        ),
                        MultiCapture(
                            MiscHelpers.getStringFromFragment(2132018350, fragment),
                            listOf(R.id.appBarLayout)
                        ),
                        MultiCapture(
                            MiscHelpers.getStringFromFragment(2132018359, fragment),
                            listOf(R.id.syncStatusTextDisplay)
                        ),
                        MultiCapture(
                            MiscHelpers.getStringFromFragment(2132017551, fragment),
                            listOf(R.id.locationTaggingText)
                        ),
                        MultiCapture(
                            MiscHelpers.getStringFromFragment(2132017975, fragment),
                            listOf(R.id.stylePreviewBottomBar)
                        ),
                        MultiCapture(
                            MiscHelpers.getStringFromFragment(2132018337, fragment),
                            listOf(R.id.stylePreviewEditImageButton)
                        ),
                        MultiCapture(
                            MiscHelpers.getStringFromFragment(2132017400, fragment),
                            listOf(R.id.stylePreviewOverflowMenu)
                        ),
                        MultiCapture(
                            MiscHelpers.getStringFromFragment(2132018272, fragment),
                            listOf(R.id.stylePreviewSyncButton)
                        )
                    )
                )
            }
        }
    }

    /**
     * Shared instances, so callers need not construct a factory per use; kinds 0 and 1 pick the
     * two branches of createTutorial.
     */
    companion object {
        @JvmField
        val STYLE_EDITOR = TutorialFactory(0)

        @JvmField
        val STYLE_PREVIEW = TutorialFactory(1)
    }
}
