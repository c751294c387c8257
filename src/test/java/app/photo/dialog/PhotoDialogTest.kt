/*
 * Covers the photo flow end to end: PhotoManager.savePhoto draws a place's texts onto a grey JPEG,
 * then a PhotoHost gets a PhotoDialogLauncher from the factory in its companion and shows the
 * photo dialog three times. The neutral button shares the drawn photo as an image/jpeg send intent
 * inside a chooser; the negative button opens EditAddressDialog, whose result reaches the receiver
 * listener with the new country; the positive button asks for a name in NameTagsPhotoDialog and
 * hands the place and its params to the event listener. After saving, the clear photo no longer
 * exists under its old name but does under the new clearPhotoPath.
 */
package app.photo.dialog

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.core.SharedHelper
import app.core4.AppSessionManager
import app.core4.FragmentStore
import app.location.Coordinate
import app.location.Gps
import app.location.LatLng2
import app.location4.DrawResultWithLocation
import app.location4.LocationAddress
import app.location4.LocationData2
import app.location4.LocationDataParams
import app.location4.LocationMode
import app.location4.NewLocationData
import app.routing.RouteNavigator
import app.time.ExportTimestamp
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import dialog.PhotoManager
import java.io.File
import java.time.Instant
import kotlinx.coroutines.runBlocking
import modules.LocationModule
import modules.PhotoModule
import modules.SettingsModule
import modules.SettingsWearModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import util.Util

/** A screen that gets its photo dialog when it is attached, as the screens' injection does. */
class PhotoHost : Fragment() {
    /**
     * Assigned in onAttach, so it is usable only once the fragment has been added; the test reads
     * it after commitNow.
     */
    lateinit var launcher: PhotoDialogLauncher

    override fun onAttach(context: Context) {
        super.onAttach(context)
        launcher = make(this)
    }

    companion object {
        /**
         * Set by the test before any PhotoHost is added; if it is unset, onAttach throws
         * UninitializedPropertyAccessException because it is lateinit.
         */
        lateinit var make: (Fragment) -> PhotoDialogLauncher
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoDialogTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Clicks the button of the dialog shown under the tag and lets its result arrive. */
    private fun Fragment.click(tag: String, button: Int, edit: (AlertDialog) -> Unit = {}) {
        // Dialogs are looked up in the host's parent manager, which here is the activity's
        // fragment manager.
        val alert = (parentFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog
        // The edit callback runs before the click, so field values are in place when the button
        // handler reads them.
        edit(alert)
        alert.getButton(button).performClick()
        idle()
    }

    @Test
    fun savesThePlacesTextsOnThePhotoAndTheDialogSavesSharesAndEdits() {
        TestProcess.start()
        val settings = SettingsModule.appSettings(app)
        val files = SettingsModule.fileStorage(app)
        val formatter = FragmentStore(app, Util(settings), files)
        val sessions = AppSessionManager(app, formatter)
        val clear = File(app.filesDir, "clear.jpg")
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
            .compress(Bitmap.CompressFormat.JPEG, 100, clear.outputStream())
        val place = NewLocationData(
            Coordinate(LatLng2(48.8584, 2.2945), ExportTimestamp(Instant.EPOCH), 4.0, Gps),
            null, null, LocationAddress("75007 Paris", null, "France", null), LocationMode.DD, null
        )

        // The photo saver draws the place's texts (the default style when none is chosen).
        val result = runBlocking { PhotoManager(SharedHelper(app, formatter), settings, files).savePhoto(clear, null, place) }.getOrThrow()
        assertEquals(place, result.locationData)
        assertEquals(clear, result.drawResult.inputFile)
        val drawn = BitmapFactory.decodeFile(result.drawResult.outputFile.path)
        val original = BitmapFactory.decodeFile(clear.path)
        // Compares every second pixel in both directions, 200 × 150 = 30,000 samples; more than
        // 100 differing samples are taken to mean the texts were drawn.
        val changed = (0 until 400 step 2).sumOf { x -> (0 until 300 step 2).count { y -> drawn.getPixel(x, y) != original.getPixel(x, y) } }
        assertTrue(changed > 100)

        val reader = LocationModule.locationReader(app, settings)
        // Must be assigned before the host is added, since onAttach calls it.
        PhotoHost.make = {
            PhotoModule.photoDialogLauncher(it, SettingsWearModule.shareIntents(app, sessions, settings, files), settings, files,
                RouteNavigator(it, app, sessions, settings, formatter, reader))
        }
        val controller = TestProcess.themedActivity().setup()
        val host = PhotoHost()
        // Added without a container, so the host has no view; it only owns the launcher and the
        // dialogs it shows.
        controller.get().supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        val edited = mutableListOf<DrawResultWithLocation>()
        val saved = mutableListOf<Pair<LocationData2, LocationDataParams>>()
        // Both listeners are registered before any dialog is shown, so every result has a
        // receiver.
        host.launcher.registerResultListeners(receiver = { edited += it }, event = { location, params -> saved += location to params })

        // Share: the drawn photo goes out as a JPEG.
        host.launcher.showPhotoDialog(result)
        idle()
        host.click("PhotoDialog", DialogInterface.BUTTON_NEUTRAL)
        // The chooser carries the actual send intent in EXTRA_INTENT.
        val chooser = shadowOf(controller.get()).nextStartedActivity
        @Suppress("DEPRECATION")
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "image/jpeg", shared.action to shared.type)

        // Edit: the address dialog returns the photo with the edited address.
        host.launcher.showPhotoDialog(result)
        idle()
        host.click("PhotoDialog", DialogInterface.BUTTON_NEGATIVE)
        host.click("EditAddressDialog", DialogInterface.BUTTON_POSITIVE) { it.findViewById<EditText>(R.id.countryEdit)!!.setText("Frankreich") }
        // single() also fails unless exactly one edit result arrived.
        assertEquals("Frankreich", edited.single().locationData.address.country)

        // Save: a new place is named first; both photos are kept, the clear one under a new name.
        host.launcher.showPhotoDialog(result)
        idle()
        host.click("PhotoDialog", DialogInterface.BUTTON_POSITIVE)
        host.click("NameTagsPhotoDialog", DialogInterface.BUTTON_POSITIVE) { it.findViewById<EditText>(R.id.name_et)!!.setText("Tower") }
        // single() fails if the save produced zero or several events.
        val (location, params) = saved.single()
        assertEquals(place to "Tower", location to params.name)
        assertEquals(result.drawResult.outputFile.path, params.photoPath)
        assertFalse(clear.exists())
        assertTrue(File(params.clearPhotoPath!!).exists())
        controller.pause().stop().destroy()
        idle()
    }
}
