package app.screenshot

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tutorial2.ShownTutorials

/** A screen with one view that a tutorial step points at. */
class TutorialScreen : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply {
            addView(TextView(context).apply { id = android.R.id.text1; text = "Locate" }, 200, 100)
        }
}

@RunWith(RobolectricTestRunner::class)
class TutorialTest {

    /** Shows the tutorial [key] through the repository and returns its dialog's alert. */
    private fun show(screen: Fragment, key: String): AlertDialog {
        val request = DialogRequest(key, "Tutorial", listOf(
            SingleCapture("Here", Point(50, 50), Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)),
            MultiCapture("Locate", listOf(android.R.id.text1)),
        ))
        var result: Result<Unit>? = null
        screen.lifecycleScope.launch { result = ScreenshotRepository().showDialogSafely(screen, request, false) }
        // The screenshots are taken on the IO threads.
        repeat(100) { if (result == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } }
        assertTrue(result!!.isSuccess)
        shadowOf(Looper.getMainLooper()).idle()
        return (screen.childFragmentManager.findFragmentByTag(key) as DialogFragment).dialog as AlertDialog
    }

    @Test
    fun aTutorialShowsOnceAndNotAgain() {
        TestProcess.start()
        val activity = TestProcess.themedActivity().setup().get()
        val screen = TutorialScreen()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        val repository = ScreenshotRepository()
        assertTrue(repository.isNewPrompt("MapViewTutorial"))

        // Step by step: the screen's picture and each step's text; the last step's button closes.
        val alert = show(screen, "MapViewTutorial")
        val text = { alert.findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.let { (it.getChildAt(0) as ViewGroup).getChildAt(1) as TextView }.text.toString() }
        assertEquals("Here", text())
        val next = alert.getButton(DialogInterface.BUTTON_POSITIVE)
        next.performClick()
        assertEquals("Locate", text())
        assertEquals("Close", next.text.toString())
        next.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(screen.childFragmentManager.findFragmentByTag("MapViewTutorial"))

        // Done: not new now, nor after a restart (stored).
        assertFalse(repository.isNewPrompt("MapViewTutorial"))
        ShownTutorials.shownKeys.clear()
        assertFalse(repository.isNewPrompt("MapViewTutorial"))

        // One closed before its end is not shown again in this run, but is after a restart.
        show(screen, "FrontViewTutorial").cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(repository.isNewPrompt("FrontViewTutorial"))
        ShownTutorials.shownKeys.clear()
        assertTrue(repository.isNewPrompt("FrontViewTutorial"))
    }
}
