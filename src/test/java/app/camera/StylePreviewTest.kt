/*
 * Drives the style preview screen inside MainActivity, with native graphics so bitmaps hold real
 * pixels. The first test navigates to the preview with a place's data, waits for its nine built-in
 * styles, and picks a style and a gallery photo. It checks the fragment result handed back to the
 * navigation host, then renders the photo through DrawRepository and counts bright pixels. A
 * second test adds styles through the name dialog and opens the tutorial. Waiting is done by
 * polling, with short sleeps between main-looper runs, because some of the work finishes outside
 * the looper.
 */
package app.camera

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.draw.DrawParameters
import app.draw.DrawRepository
import app.draw.KeyedText
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.MainActivity
import com.melralor.gps.coordinates.lite.ui.MainActivityScreenTest
import com.quanoria.android.apps.text.photo.lib.android.ui.preview.StylePreviewFragment
import drawable.DynamicData
import drawable.DynamicDataBundle
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StylePreviewTest : MainActivityScreenTest() {

    /**
     * Runs main-looper work up to 200 ms ahead.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))

    /**
     * Up to 150 rounds of a 20 ms sleep plus an idle, about 3 seconds in all. It returns quietly
     * even if the condition never holds, leaving the assertion that follows to fail.
     */
    private fun waitFor(condition: () -> Boolean) = repeat(150) { if (!condition()) { Thread.sleep(20); idle() } }

    /** The style preview, opened for a place's data set [key] as the app navigates to it, with its styles loaded. */
    private fun openStylePreview(activity: MainActivity, key: String): StylePreviewFragment {
        // One item with key "latitude", value "48.85" and label "Latitude"; the later render
        // passes the same text.
        val data = DynamicDataBundle(key, PhotoCaptureMode.InsideTheApp, listOf(DynamicData("latitude", "48.85", "Latitude")))
        // The "routing_data" entry in additionalArgs is expected back unchanged in the fragment
        // result.
        activity.navController.navigate(R.id.StylePreviewFragment,
            bundleOf("dynamicDataBundle" to data, "additionalArgs" to bundleOf("routing_data" to "place")))
        idle()
        // The preview is the primary navigation fragment of the nav host's child fragment manager.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as StylePreviewFragment
        // Nine is the loaded built-in set; the second test's added style makes ten.
        waitFor { fragment.viewModel.itemsState.value.size == 9 }
        idle()
        return fragment
    }

    @Test
    fun aPickedPhotoWithTheChosenStyleIsHandedOnAndRendersWithItsTexts() {
        val activity = openMainActivity()
        var result: Bundle? = null
        // The listener sits on the nav host's child fragment manager under the key
        // "StylePreviewFragment", where the preview posts its result.
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
            .setFragmentResultListener("StylePreviewFragment", activity) { _, bundle -> result = bundle }
        val fragment = openStylePreview(activity, "single")
        val styles = fragment.viewModel.itemsState.value
        assertEquals("Center", styles[0].name)

        // Swipe to the third style; its name shows.
        fragment.getBinding().stylePager.setCurrentItem(2, false)
        idle()
        assertEquals(styles[2].name, fragment.getBinding().styleNameText.text.toString())

        // The gallery's photo is copied in and shown; the take-photo button then hands it on.
        val photo = File(activity.filesDir, "picked.jpg")
        // Color.GRAY has red 136, below the 220 threshold used later, so the photo itself has no
        // bright pixels.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
            .compress(Bitmap.CompressFormat.JPEG, 100, photo.outputStream())
        fragment.getBinding().galleryButton.performClick()
        idle()
        val shadow = shadowOf(activity)
        // Robolectric runs no gallery, so the shadow replays the started intent with RESULT_OK and
        // the photo's file URI.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The "selectedFile" argument appears only once the picked photo has been taken in.
        waitFor { fragment.requireArguments().get("selectedFile") != null }
        fragment.getBinding().changeCameraModeIcon.performClick()
        waitFor { result != null }

        assertEquals(styles[2].id, result!!.getLong("styleId"))
        assertEquals("place", result!!.getBundle("additionalArgs")!!.getString("routing_data"))
        val picked = File(result!!.getString("filePath")!!)
        // The handed-on path is a copy: a different file with identical bytes.
        assertTrue(picked != photo && picked.readBytes().contentEquals(photo.readBytes()))
        waitFor { activity.navController.currentDestination?.id != R.id.StylePreviewFragment }
        assertEquals(R.id.FrontFragment, activity.navController.currentDestination?.id)

        // Rendered with that style, the place's latitude stands on the grey photo in white.
        val drawn = File(activity.filesDir, "drawn.jpg")
        runBlocking {
            DrawRepository.instance.loadDrawResult(DrawParameters(picked, drawn, styles[2].id,
                listOf(KeyedText("latitude", "48.85", "Latitude")), 1.0)).getOrThrow()
        }
        // Counts pixels whose red channel is above 220; on the grey photo only drawn white text
        // can produce them.
        val white = { file: File -> BitmapFactory.decodeFile(file.path).let { b ->
            (0 until b.width).sumOf { x -> (0 until b.height).count { y -> Color.red(b.getPixel(x, y)) > 220 } } } }
        assertEquals(0, white(picked))
        // More than 50 bright pixels shows the latitude text was drawn.
        assertTrue(white(drawn) > 50)
    }

    @Test
    fun aNewStyleNeedsANameAndTheInfoButtonShowsTheTutorial() {
        val fragment = openStylePreview(openMainActivity(), "all")
        // Opens the naming dialog from flashButton, types the text and confirms it.
        fun name(text: String) {
            fragment.getBinding().flashButton.performClick()
            idle()
            val dialog = (fragment.childFragmentManager.findFragmentByTag("PhotoStyleNameDialog") as DialogFragment).dialog as AlertDialog
            dialog.findViewById<EditText>(R.id.editText)!!.setText(text)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
        }
        // A blank name adds no style and says so.
        name("  ")
        assertNotNull(fragment.childFragmentManager.findFragmentByTag("InfoMessage"))
        // A blank name leaves the count at the nine built-in styles.
        assertEquals(9, fragment.viewModel.itemsState.value.size)

        // A named one is added and selected.
        name("Mine")
        waitFor { fragment.getBinding().styleNameText.text.toString() == "Mine" }
        assertEquals(10, fragment.viewModel.itemsState.value.size)
        // Index 9 is the tenth, newly added style, so the pager moved onto it.
        assertEquals(9, fragment.getBinding().stylePager.currentItem)

        // Info: the style preview tutorial, whose steps point at the screen's views.
        fragment.getBinding().timerButton.performClick()
        waitFor { fragment.childFragmentManager.findFragmentByTag("StylePreviewTutorial") != null }
        assertNotNull(fragment.childFragmentManager.findFragmentByTag("StylePreviewTutorial"))
    }
}
