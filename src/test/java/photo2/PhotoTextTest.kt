/*
 * Robolectric tests of the photo-text screens: the style preview opened for a place's nine data
 * values, each style's rendered page and drawn photos, the style editor over a gallery pick, and
 * two tutorial dialogs. Each test acts, then drives the paused main looper with idle or waitFor
 * until the awaited state appears, then inspects views or pixels. Native graphics mode makes
 * Canvas drawing produce real pixels for picture, textRows and the colour checks. textRows counts
 * runs of rows holding a pixel whose red part exceeds 200, so white text counts and a grey
 * background does not.
 */
package photo2

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.camera.PhotoCaptureMode
import app.conversion.createFromLocation
import app.draw.DrawParameters
import app.draw.DrawRepository
import app.draw.KeyedText
import app.front.coroutines.FrontActionHandler
import app.location.Gps
import app.location4.LocationAddress
import app.location4.LocationMode
import app.location4.NewLocationData
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.MainActivity
import com.melralor.gps.coordinates.lite.ui.MainActivityScreenTest
import com.melralor.gps.coordinates.lite.ui.front.FrontFragment
import com.melralor.gps.coordinates.lite.ui.map.MapFragment
import com.quanoria.android.apps.text.photo.lib.android.ui.drawable.DrawableViewImpl
import com.quanoria.android.apps.text.photo.lib.android.ui.editor.StyleEditorFragment
import com.quanoria.android.apps.text.photo.lib.android.ui.preview.StylePreviewFragment
import drawable.DynamicData
import drawable.DynamicDataBundle
import files.FilesDialogFragment
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import tutorial2.InputData

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoTextTest : MainActivityScreenTest() {
    /**
     * The application whose files directory holds the generated photos.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Advances the main looper's clock by 200 ms and runs every task due by then, so posts delayed
     * within that span fire.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))

    /**
     * Polls up to 250 times; each failed check sleeps 20 ms of real time for background work, then
     * idles the looper. It returns without error if the condition never holds, so the caller's
     * next assertion reports the failure.
     */
    private fun waitFor(condition: () -> Boolean) = repeat(250) { if (!condition()) { Thread.sleep(20); idle() } }

    /**
     * Nine key and value pairs; the preview's item count and each textRows assertion expect this
     * count of nine.
     */
    private val places = listOf("latitude" to "47.50000", "longitude" to "8.25000", "altitude" to "432 m",
        "accuracy" to "4 m", "date" to "17.12.2026 00:30", "street" to "Bahnhofstrasse 1", "city" to "Chur",
        "state" to "Graubünden", "country" to "Switzerland")

    /** The style picker for the place's nine data texts, as RouteNavigator.navigateToDynamicData opens it. */
    private fun openStylePreview(activity: MainActivity): StylePreviewFragment {
        // Each pair becomes a DynamicData whose key is also passed as its third argument.
        val data = DynamicDataBundle("single", PhotoCaptureMode.InsideTheApp, places.map { (key, value) -> DynamicData(key, value, key) })
        // The arguments the preview reads: the data bundle, plus routing_data "place" nested
        // inside additionalArgs.
        activity.navController.navigate(R.id.StylePreviewFragment,
            bundleOf("dynamicDataBundle" to data, "additionalArgs" to bundleOf("routing_data" to "place")))
        idle()
        val fragment = activity.screen() as StylePreviewFragment
        // The styles load asynchronously, and their pages can only be fetched once all nine items
        // are present.
        waitFor { fragment.viewModel.itemsState.value.size == 9 }
        idle()
        return fragment
    }

    /** The texts view of the style preview's page [index]. */
    private fun StylePreviewFragment.page(index: Int): DrawableViewImpl {
        // Jumping without animation lets a single idle lay the page out.
        getBinding().stylePager.setCurrentItem(index, false)
        idle()
        // The pager's first child is the RecyclerView holding the pages; findViewByPosition is
        // null for a page that is not laid out, and the !! then throws.
        val page = ((getBinding().stylePager.getChildAt(0) as RecyclerView).layoutManager!!.findViewByPosition(index))!!
        // A page is either the DrawableViewImpl itself or a container whose first child is one.
        return (page as? DrawableViewImpl) ?: (page as ViewGroup).getChildAt(0) as DrawableViewImpl
    }

    /**
     * Draws the view into a bitmap of its own size; a view not yet laid out has zero size, and
     * createBitmap throws on it.
     */
    private fun View.picture() = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }

    /** Runs of pixel rows holding white text: one per row of texts while no two texts overlap. */
    private fun Bitmap.textRows() = (listOf(false) + (0 until height).map { y -> (0 until width).any { x -> Color.red(getPixel(x, y)) > 200 } })
        .zipWithNext().count { (above, row) -> !above && row }

    /**
     * Writes a solid-colour JPEG at quality 100 into the files directory and returns the file.
     */
    private fun photo(name: String, width: Int, height: Int, color: Int) = File(app.filesDir, name).also {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            .compress(Bitmap.CompressFormat.JPEG, 100, it.outputStream())
    }

    @Test
    fun newPhotoOnTheFrontShowsThePlacesValuesOnTheStyles() {
        val activity = openMainActivity()
        // A place at 47.5, 8.25 with only an address line and a country set, in decimal-degree
        // mode.
        val place = NewLocationData(createFromLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 47.5; longitude = 8.25 }, Gps).coordinate,
            null, null, LocationAddress("7000 Chur", null, "Switzerland", null), LocationMode.DD, null)

        // New photo, once the fix is read (FrontActionHandler kind 7): the style picker for the place.
        FrontActionHandler(activity.screen() as FrontFragment, 7)(place)
        // The handler navigates asynchronously, so the test waits for the preview before reading
        // it.
        waitFor { activity.screen() is StylePreviewFragment }
        val preview = activity.screen() as StylePreviewFragment
        waitFor { preview.viewModel.itemsState.value.size == 9 }
        val texts = preview.page(0).textItems.map { it.text }
        // Values such as the latitude digits and the city must appear on the first page.
        assertTrue(texts.toString(), texts.any { it.contains("47") } && texts.any { it.contains("Chur") })
        // A text equal to a bare label would mean the label was drawn instead of its value.
        assertFalse(texts.toString(), texts.any { it == "Latitude" || it == "City" })
    }

    @Test
    fun noTwoTextsOfADefaultStyleOverlapOnThePreviewOrTheDrawnPhotos() {
        val preview = openStylePreview(openMainActivity())
        val styles = preview.viewModel.itemsState.value
        // The same nine pairs as KeyedText, for drawing onto the photos.
        val texts = places.map { (key, value) -> KeyedText(key, value, key) }
        // A portrait and a landscape photo. Grey has a red part of 136, below textRows' threshold
        // of 200, so only the white text is counted.
        val upright = photo("upright.jpg", 300, 400, Color.GRAY)
        val wide = photo("wide.jpg", 400, 300, Color.GRAY)
        // Each style is checked on its preview page and on both photos, so an overlap in any
        // layout fails under that style's name.
        styles.forEachIndexed { index, style ->
            assertEquals(style.name, 9, preview.page(index).picture().textRows())
            for (file in listOf(upright, wide)) {
                // Every draw overwrites this one output file.
                val drawn = File(app.filesDir, "drawn.jpg")
                // getOrThrow turns a failed draw into a test error.
                runBlocking { DrawRepository.instance.loadDrawResult(DrawParameters(file, drawn, style.id, texts, 1.0)).getOrThrow() }
                assertEquals(style.name + " on " + file.name, 9, BitmapFactory.decodeFile(drawn.path).textRows())
            }
        }
    }

    @Test
    fun theStyleEditorShowsThePickedPhotoUnderItsTexts() {
        val activity = openMainActivity()
        // Records as shown the key that the editor's tutorial fragment is tagged with (see the
        // last test).
        tutorial2.ShownTutorials.shownKeys.add("StyleEditorTutorial")
        val preview = openStylePreview(activity)
        // The gallery button starts an activity for a result; Robolectric records the request
        // instead of launching anything.
        preview.getBinding().galleryButton.performClick()
        idle()
        val shadow = shadowOf(activity)
        // Answers that recorded request with RESULT_OK and the file Uri of a red photo: red 200,
        // green 30.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(photo("picked.jpg", 300, 400, Color.rgb(200, 30, 30)))))
        // The preview stores the picked file under its selectedFile argument once it has handled
        // the result.
        waitFor { preview.requireArguments().get("selectedFile") != null }

        // Edit: the editor opens on the chosen style, over the picked photo.
        preview.getBinding().cameraFrame.performClick()
        waitFor { activity.screen() is StyleEditorFragment }
        val editor = activity.screen() as StyleEditorFragment
        // The picture in the camera preview container's first child, or null while that child is
        // missing or is not an ImageView.
        val shown = { (editor.binding.cameraPreviewContainer.getChildAt(0) as? ImageView)?.drawable }
        waitFor { shown() != null }
        idle()
        // Beside the tools, at the middle's height.
        val photo = editor.binding.rootContainer.picture().run { getPixel(width / 8, height / 2) }
        // The bounds accept the picked red after JPEG compression and reject grey and white, whose
        // green is well above 80. The failure message shows the pixel in hex.
        assertTrue(Integer.toHexString(photo), Color.red(photo) > 150 && Color.green(photo) < 80)
    }

    @Test
    fun theMapTutorialShowsEachStepsWordsAndItsOwnPicture() {
        val activity = openMainActivity()
        activity.navController.navigate(R.id.MapFragment)
        idle()
        val map = activity.screen() as MapFragment
        // Null until the map has shown its tutorial dialog under this tag.
        val tutorial = { map.childFragmentManager.findFragmentByTag("MapViewTutorial") as FilesDialogFragment? }
        waitFor { tutorial() != null }
        idle()
        val alert = tutorial()!!.dialog as AlertDialog
        // The step text is the second child of the first view inside the dialog's custom panel.
        val text = (alert.findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as ViewGroup).getChildAt(1) as TextView
        @Suppress("UNCHECKED_CAST")
        val steps = tutorial()!!.requireArguments().get("files") as List<InputData>
        assertEquals(steps[0].text, text.text.toString())
        // A height above zero shows the text was laid out and not collapsed.
        assertTrue(text.height > 0)

        // Each step: what it points at on the dimmed screen; a layout step's placeholder is not the whole picture.
        steps.forEach { step ->
            val picture = step.rootViewScreenshot
            // The pixel at (2, 2) and the centre pixel must differ, so no step's screenshot is one
            // flat colour.
            assertTrue(step.text, picture.getPixel(2, 2) != picture.getPixel(picture.width / 2, picture.height / 2))
        }
        // Night mode on pictures the dark map, off the light one.
        val brightness = { id: Int -> steps.single { it.text == activity.getString(id) }.rootViewScreenshot
            .run { Color.luminance(getPixel(width / 2, height / 2)) } }
        // Compares the centre luminance of the two night-mode steps; single throws unless exactly
        // one step carries each string.
        assertTrue(brightness(R.string.bottombar_night_yes) < brightness(R.string.bottombar_night_no))
    }

    @Test
    fun theStyleEditorTutorialPointsAtItsTools() {
        val activity = openMainActivity()
        openStylePreview(activity).getBinding().cameraFrame.performClick()
        waitFor { activity.screen() is StyleEditorFragment }
        val editor = activity.screen() as StyleEditorFragment
        // Null until the editor has shown its tutorial under this tag.
        val tutorial = { editor.childFragmentManager.findFragmentByTag("StyleEditorTutorial") as FilesDialogFragment? }
        // The tutorial is awaited only after this click on the italic tool.
        editor.binding.italic.performClick()
        waitFor { tutorial() != null }
        @Suppress("UNCHECKED_CAST")
        val tools = (tutorial()!!.requireArguments().get("files") as List<InputData>)[1]
        val container = editor.binding.toolContainer
        // The step's centre must lie within one pixel of the container's horizontal middle,
        // computed by integer division, and between its top and bottom.
        assertTrue("${tools.centerPosition} in ${container.left}..${container.right}",
            tools.centerPosition.x - (container.left + container.right) / 2 in -1..1 &&
                tools.centerPosition.y in container.top..container.bottom)
    }
}
