package app.screenshot

import android.graphics.Bitmap
import android.graphics.Point
import android.view.View
import androidx.fragment.app.Fragment
import tutorial2.InputData

/** Shows a screen's tutorial: screenshots of the screen, one step each, once per tutorial key. */
interface ScreenshotSource {
    suspend fun requestFirstRun()

    suspend fun saveCaptures(cacheDirName: String, view: View, captures: List<CaptureRequest2>): Result<List<InputData>>

    suspend fun showDialog(fragment: Fragment, request: DialogRequest, useRoot: Boolean): Boolean

    fun isNewPrompt(key: String): Boolean

    /** [showDialog], with every failure returned instead of thrown. */
    suspend fun showDialogSafely(fragment: Fragment, request: DialogRequest, useRoot: Boolean): Result<Unit>
}

/** One tutorial step: its text and the part of the screen it points at. */
sealed class CaptureRequest2 {
    abstract val description: String
}

/** A step that draws [onBitmapCaptured] centred on [location] of the screen. */
class SingleCapture(
    override val description: String,
    val location: Point,
    val onBitmapCaptured: Bitmap,
) : CaptureRequest2()

/** A step that points at the screen's views [viewIds], together, or shows the layout [layoutId] drawn in the screen's middle. */
class MultiCapture(
    override val description: String,
    val viewIds: List<Int> = emptyList(),
    val layoutId: Int = 0,
) : CaptureRequest2()

/** A tutorial: its key (shown once), its title and its steps. */
class DialogRequest(
    val key: String,
    val title: String,
    val captures: List<CaptureRequest2>,
)
