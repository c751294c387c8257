/*
 * Builds tutorial prompt data from screenshots of a view and shows it in a FilesDialogFragment.
 * showDialog waits for the fragment to resume and picks a target view, then saveCaptures waits for
 * layout, takes one bitmap of that view, turns each CaptureRequest2 into an InputData, writes the
 * results on the IO dispatcher and maps them through fileStore under the dialog key. The companion
 * flag firstRun is shared by every instance and gates the one-time fileStore initialization in
 * requestFirstRun.
 */
package app.screenshot

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.applyCanvas
import androidx.core.graphics.createBitmap
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.withResumed
import app.util.AppHelper
import cache.ScreenshotCache
import capture.awaitLayout
import capture.captureBitmap
import capture.captureLayoutBitmap
import files.FilesDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tutorial2.InputData
import tutorial2.ShownTutorials
import ui.locationOnScreen
import java.util.concurrent.atomic.AtomicBoolean

internal class ScreenshotRepository : ScreenshotSource {
    private val cache = ScreenshotCache(25)
    private val fileStore = AppHelper(26)
    private val settings: ShownTutorials = ShownTutorials

    private fun findView(view: View, viewId: Number): View {
        return ViewCompat.requireViewById(view, viewId.toInt())
    }

    fun toCaptureResult(view: View, screenshot: Bitmap, request: CaptureRequest2): InputData {
        // A multi capture with a nonzero layoutId skips all sub view lookups: the center is the
        // middle of the whole view, so a 400x300 view gives (200,150), and the icon comes from
        // captureLayoutBitmap.
        if (request is MultiCapture && request.layoutId != 0) {
            return InputData(view, screenshot, Point(view.width / 2, view.height / 2), request.description, captureLayoutBitmap(view, request.layoutId))
        }
        return when (request) {
            is SingleCapture -> InputData(
                view,
                screenshot,
                request.location,
                request.description,
                request.onBitmapCaptured,
            )

            is MultiCapture -> {
                // findView throws if an id is not found under view, which turns the whole
                // saveCaptures call into a failure.
                val subViews = request.viewIds.map { findView(view, it) }
                val subLocations = subViews.map(subLocation@{ subView ->
                    val start = view.locationOnScreen()
                    val end = subView.locationOnScreen()
                    // Bounds are relative to the captured view's screen origin, e.g. view at
                    // (0,100) and sub view at (20,180) gives left 20, top 80.
                    val left = end.x - start.x
                    val top = end.y - start.y
                    Rect(left, top, left + subView.width, top + subView.height)
                })
                // Bounding box that encloses all the captured sub views.
                val bounds = Rect(
                    subLocations.minOf { it.left },
                    subLocations.minOf { it.top },
                    subLocations.maxOf { it.right },
                    subLocations.maxOf { it.bottom },
                )

                InputData(
                    view,
                    screenshot,
                    centerPosition = Point(bounds.centerX(), bounds.centerY()),
                    request.description,
                    iconBitmap = createBitmap(bounds.width(), bounds.height()).apply {
                        applyCanvas {
                            drawColor(Color.TRANSPARENT)
                        }
                    },
                )
            }
        }
    }

    /**
     * Waiting here makes the sizes and positions read later by toCaptureResult reflect a finished
     * layout; single captures have nothing to wait for.
     */
    suspend fun captureEach(view: View, request: CaptureRequest2) {
        when (request) {
            is SingleCapture -> {}
            is MultiCapture -> request.viewIds.map { findView(view, it) }.forEach { it.awaitLayout() }
        }
    }

    override suspend fun requestFirstRun() {
        if (firstRun.get()) {
            firstRun.set(false)
            fileStore.initializeAsync().getOrThrow()
        }
    }

    override suspend fun saveCaptures(
        cacheDirName: String,
        view: View,
        captures: List<CaptureRequest2>,
    ): Result<List<InputData>> = runCatching {
        requestFirstRun()
        view.awaitLayout()
        captures.forEach { captureEach(view, it) }

        // One bitmap, taken after every layout wait, is shared by all results.
        val bitmap = view.captureBitmap().getOrThrow()
        val results: List<InputData> = captures.map { toCaptureResult(view, bitmap, it) }

        // Writing happens off the main thread on the IO dispatcher.
        val saved = withContext(Dispatchers.IO) {
            results.saveCapturesInternal()
        }
        // Any exception from the steps above is caught by runCatching and returned as a failed
        // Result.
        fileStore.loadAndMapList(cacheDirName, saved).getOrThrow()
    }

    override suspend fun showDialog(
        fragment: Fragment,
        request: DialogRequest,
        useRoot: Boolean,
    ): Boolean {
        // Suspends until the fragment is at least resumed before anything is captured.
        fragment.withResumed { }

        val key = request.key
        val previousDialog = fragment.childFragmentManager.findFragmentByTag(key) as FilesDialogFragment?
        require(previousDialog == null) { "Dialog already shown" }

        // With useRoot the capture covers the first child of the window's decor view instead of
        // only this fragment's view.
        val targetView = if (useRoot) {
            requireNotNull(
                (fragment.requireActivity().window.decorView as? ViewGroup)?.children?.firstOrNull(),
            ) { "Failed to find root view" }
        } else {
            fragment.requireView()
        }

        val savedCaptures = saveCaptures(key, targetView, request.captures).getOrThrow()

        // Checked again because capturing and saving suspend, and the fragment may have paused
        // meanwhile.
        require(fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            "Fragment in wrong state ${fragment.lifecycle.currentState}"
        }
        val arguments = bundleOf(
            "files" to savedCaptures,
            "dataId" to key,
            "title" to request.title,
        )
        // A fragment that is no longer added shows nothing and the method returns false.
        val dialog: FilesDialogFragment? = if (fragment.isAdded) {
            val fragmentManager = fragment.childFragmentManager
            // viewLifecycleOwner throws when the fragment has no view, so the fragment itself is
            // used as owner then.
            val owner = runCatching { fragment.viewLifecycleOwner }.getOrDefault(fragment)
            val existing = fragmentManager.findFragmentByTag(key) as FilesDialogFragment?
            if (existing != null) {
                existing.show(fragmentManager, owner, key)
                existing
            } else {
                // Created through its no-argument constructor, with arguments set before show.
                FilesDialogFragment::class.java.getDeclaredConstructor().newInstance().apply {
                    this.arguments = arguments
                    show(fragmentManager, owner, key)
                }
            }
        } else {
            null
        }
        return dialog != null
    }

    /**
     * A key counts as new only if it is neither in shownKeys nor in the preference string set
     * "shouldShowSet".
     */
    override fun isNewPrompt(key: String): Boolean {
        with(settings) {
            return !shownKeys.contains(key) && !preferences.getStringSet(
                "shouldShowSet",
                emptySet(),
            ).orEmpty().contains(key)
        }
    }

    override suspend fun showDialogSafely(
        fragment: Fragment,
        request: DialogRequest,
        useRoot: Boolean,
    ): Result<Unit> = runCatching {
        // Exceptions from showDialog become a failed Result, and its Boolean is dropped.
        showDialog(fragment, request, useRoot)
    }

    companion object {
        /**
         * Exposed as a static field and shared across all repository instances.
         */
        @JvmField
        val firstRun = AtomicBoolean(true)
    }
}
