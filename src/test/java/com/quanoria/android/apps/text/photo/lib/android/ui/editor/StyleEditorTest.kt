/*
 * Exercises the style editor through its own views. A style with the text Keep at y 0.2 and Drop
 * at y 0.8 is saved, and the editor is opened on it. The test then adds a text through the static
 * text dialog, drags it, recolours it through the colour picker, deletes Drop and saves. Dialogs
 * are answered by tag with answer, touches go through the root container with touch, and each step
 * is followed by idling the main looper. At the end the style is read back from the same store to
 * check what was saved.
 */
package com.quanoria.android.apps.text.photo.lib.android.ui.editor

import android.content.DialogInterface
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.camera.PhotoCaptureMode
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.MainActivityScreenTest
import com.quanoria.android.apps.text.photo.lib.android.ui.dialog.MColorPicker
import drawable.DrawableStyle
import drawable.DrawableText
import drawable.DrawableTextMetrics
import drawable.DynamicDataBundle
import drawable.NormalizedPoint
import drawable.TextContent
import kotlinx.coroutines.runBlocking
import measure.MeasureBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import tutorial2.ShownTutorials

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StyleEditorTest : MainActivityScreenTest() {
    /**
     * Idles the main looper until done holds or 10 s pass. Thread.sleep returns Unit, so the last
     * comparison is always true and only adds a 10 ms pause. That pause runs only when the work is
     * not done and the deadline has not passed, so idleUntil { true } idles exactly once.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        do shadowOf(Looper.getMainLooper()).idle() while (!done() && System.currentTimeMillis() < end && Unit == Thread.sleep(10))
    }

    /**
     * Waits for the dialog fragment with this tag in the editor's child manager and lets fill set
     * its views. It then presses the positive button and idles once so the answer is applied.
     */
    private fun StyleEditorFragment.answer(tag: String, fill: (DialogFragment) -> Unit) {
        idleUntil { childFragmentManager.findFragmentByTag(tag) != null }
        val dialog = childFragmentManager.findFragmentByTag(tag) as DialogFragment
        fill(dialog)
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { true }
    }

    // Through the editor's root, as the window hands a touch on: the tools above the texts get it first.
    private fun StyleEditorFragment.touch(action: Int, x: Double, y: Double) = binding.rootContainer.dispatchTouchEvent(
        MotionEvent.obtain(0L, SystemClock.uptimeMillis(), action, (x * drawableView.width).toFloat(), (y * drawableView.height).toFloat(), 0))

    @Test
    fun theEditorAddsMovesRecoloursAndDeletesTextsAndSavesTheStyle() {
        // The style is saved into this store and later loaded back from the same one.
        val store = MeasureBuffer(26)
        // The same metrics, centred at x 0.5 and at height y, serve as both metrics of a text.
        val at = { y: Double -> DrawableTextMetrics(0.3, 0.0, NormalizedPoint(0.5, y), false) }
        val style = runBlocking {
            store.save(DrawableStyle(0L, "Mine", "single", listOf("Keep" to 0.2, "Drop" to 0.8).map { (text, y) ->
                DrawableText(0L, TextContent(text), Color.WHITE, 0, at(y), at(y))
            }))
        }
        val activity = openMainActivity()
        // The editor's tutorial key is counted as shown before the editor opens.
        ShownTutorials.shownKeys.add("StyleEditorTutorial")
        // The style picker opens the editor on a style (StylePreviewFragment.onStyleSelected).
        activity.navController.navigate(R.id.editorFragment,
            bundleOf("style" to style, "dynamicDataBundle" to DynamicDataBundle("single", PhotoCaptureMode.InsideTheApp, emptyList())))
        idleUntil { true }
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as StyleEditorFragment
        val view = fragment.drawableView

        // Add a text: it comes in selected, in the middle; drag it down.
        fragment.binding.checkSlider.performClick()
        fragment.answer("StaticTextDialog") { it.dialog!!.findViewById<EditText>(R.id.editText)!!.setText("New") }
        // single also checks that exactly one text reads New.
        val added = view.textItems.single { it.text == "New" }
        assertEquals(setOf(added), view.selectedTexts)
        // Down at the centre, where the new text comes in, then up at 0.6, moves it down by 0.1.
        // The saved y of about 0.6 checks this.
        fragment.touch(MotionEvent.ACTION_DOWN, 0.5, 0.5)
        fragment.touch(MotionEvent.ACTION_MOVE, 0.5, 0.6)
        fragment.touch(MotionEvent.ACTION_UP, 0.5, 0.6)

        // Recolour it: the colour tool opens the picker on the text's colour.
        fragment.binding.color.performClick()
        fragment.answer("ColorPickerDialog") {
            val picker = it.dialog!!.findViewById<MColorPicker>(R.id.colorPicker)!!
            assertEquals(Color.WHITE, picker.color)
            picker.color = Color.RED
        }
        // The picker's positive answer is written straight onto the text object.
        assertEquals(Color.RED, added.color)

        // Select "Drop" alone (a tap beside every text clears the selection) and delete it.
        fragment.touch(MotionEvent.ACTION_DOWN, 0.05, 0.05)
        fragment.touch(MotionEvent.ACTION_UP, 0.05, 0.05)
        fragment.touch(MotionEvent.ACTION_DOWN, 0.5, 0.8)
        fragment.touch(MotionEvent.ACTION_UP, 0.5, 0.8)
        // Only Drop is selected, because the corner tap cleared New's selection first.
        assertEquals(listOf("Drop"), view.selectedTexts.map { it.text })
        fragment.binding.delete.performClick()
        assertTrue(view.hasChanges)

        // Save: the editor closes, and the stored style loads back as edited.
        fragment.binding.transform.performClick()
        idleUntil { activity.navController.currentDestination?.id != R.id.editorFragment }
        assertEquals(R.id.FrontFragment, activity.navController.currentDestination?.id)
        // Texts are keyed by their content; all of them here hold a TextContent.
        val texts = runBlocking { store.loadStyle(style.id)!! }.drawableTexts.associateBy { (it.text as TextContent).text }
        assertEquals(setOf("Keep", "New"), texts.keys)
        assertEquals(Color.RED, texts.getValue("New").color)
        assertEquals(0.6, texts.getValue("New").verticalMetrics.position.y, 0.02)
        // Keep was never touched, so its y stays at 0.2.
        assertEquals(0.2, texts.getValue("Keep").verticalMetrics.position.y, 0.02)
    }
}
