/*
 * Robolectric tests that drive the map screen inside MainActivity, which the base class opens, and
 * check what the user ends up with. In the first test, a style-picker photo result is posted to
 * the map's fragment manager. The test then follows the photo dialog into the name dialog and
 * polls the view model's data manager until the saved row appears. The second test checks that the
 * map tutorial opens on its own at first and again from the help menu item. Because rendering,
 * screenshots and the database finish off the main thread, every check is reached through waitFor,
 * which sleeps and then runs due main-looper tasks.
 */
package com.melralor.gps.coordinates.lite.ui

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.conversion.createFromLocation
import app.dialogs.ResultImageDialog
import app.location.Gps
import app.location4.DrawResultWithLocation
import app.location4.LocationAddress
import app.location4.LocationMode
import app.location4.NewLocationData
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.map.MapFragment
import com.melralor.gps.coordinates.lite.ui.map.MapViewModelImpl
import files.FilesDialogFragment
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class ScreensTest : MainActivityScreenTest() {
    /**
     * The Robolectric application; its filesDir holds the test photo.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Moves the main looper's clock on by 200 ms, so tasks posted with a short delay run as well
     * as those already due.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))

    /** Waits for work on the IO threads (render, screenshots, database) to reach the main thread. */
    private fun waitFor(condition: () -> Boolean) = repeat(500) { if (!condition()) { Thread.sleep(20); idle() } }

    /**
     * Looks the DialogFragment up by tag in the parent fragment manager and returns its
     * AlertDialog. The result is null while the fragment or its dialog does not exist yet, which
     * is what the waitFor calls poll on.
     */
    private fun Fragment.dialog(tag: String) = (parentFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog as AlertDialog?

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPhotoFromTheStylePickerOpensTheMapsPhotoDialogWhichSavesThePlace() {
        // The same unsaved place goes both into the navigation argument and into the picker's
        // routing data, so the dialog's locationData can be compared to it by equality.
        val place = NewLocationData(
            createFromLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 46.5; longitude = 9.0 }, Gps).coordinate,
            null, null, LocationAddress("7000 Chur", null, "Switzerland", null), LocationMode.DD, null
        )
        val activity = openMainActivity()
        activity.navController.navigate(R.id.MapFragment, bundleOf("locationData" to place))
        idle()
        val map = activity.screen() as MapFragment
        // A 200 by 150 grey JPEG stands in as the picker's photo file; the dialog must carry this
        // exact file as drawResult.inputFile.
        val clear = File(app.filesDir, "clear.jpg")
        Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
            .compress(Bitmap.CompressFormat.JPEG, 100, clear.outputStream())

        // The style picker answers with its photo and style for the place it was opened on.
        map.parentFragmentManager.setFragmentResult("StylePreviewFragment",
            bundleOf("filePath" to clear.path, "styleId" to 3L, "additionalArgs" to bundleOf("routing_data" to place)))
        // waitFor itself never fails: after 500 rounds of 20 ms it just returns, and the cast and
        // assertions below report the failure.
        waitFor { map.dialog("PhotoDialog") != null }
        @Suppress("DEPRECATION")
        val shown = (map.parentFragmentManager.findFragmentByTag("PhotoDialog") as ResultImageDialog)
            .requireArguments().getParcelable<DrawResultWithLocation>("drawResultWithLocationData")!!
        // Pairs let one assertion compare both the place and the input file.
        assertEquals(place to clear, shown.locationData to shown.drawResult.inputFile)

        // Save, named: the map's place is stored with the drawn photo.
        map.dialog("PhotoDialog")!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the posted work so the name and tags dialog exists before it is looked up.
        idle()
        map.dialog("NameTagsPhotoDialog")!!.apply { findViewById<EditText>(R.id.name_et)!!.setText("Hut") }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val dataManager = (map.viewModel as MapViewModelImpl).dataManager
        // The save finishes on an IO thread, so the item list is polled until it is no longer
        // empty.
        waitFor { runBlocking { dataManager.getAllItems() }.isNotEmpty() }
        val saved = runBlocking { dataManager.getAllItems() }.single()
        // The saved photo path is the drawn output file, not clear.jpg that went in.
        assertEquals("Hut" to shown.drawResult.outputFile.path, saved.name to saved.photoPath.local)
    }

    @Test
    fun theMapTutorialShowsOnTheMapsFirstOpeningAndTheHelpItemShowsItAgain() {
        val activity = openMainActivity()
        activity.navController.navigate(R.id.MapFragment)
        idle()
        val map = activity.screen() as MapFragment
        // A lambda, so each call looks the tutorial up afresh; after the dismiss, a new fragment
        // must be found.
        val tutorial = { map.childFragmentManager.findFragmentByTag("MapViewTutorial") as FilesDialogFragment? }
        waitFor { tutorial() != null }
        // One picture per step (the layers are off: the map's places, then the detail step); not new any more.
        assertEquals(13, (tutorial()!!.requireArguments().get("files") as List<*>).size)
        // After the first showing, the tutorial no longer counts as a new prompt.
        assertFalse(map.tutorial.isNewPrompt("MapViewTutorial"))
        tutorial()!!.dismiss()
        // The dismissal has to be processed before the help item is chosen; otherwise the old
        // fragment would still be found and the final check would pass without a second showing.
        idle()
        map.onMenuItemSelected(R.id.mapHelpButton)
        waitFor { tutorial() != null }
        assertNotNull(tutorial())
    }
}
