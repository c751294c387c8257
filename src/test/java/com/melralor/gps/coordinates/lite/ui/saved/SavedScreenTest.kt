/*
 * Drives the saved-places list end to end under Robolectric. Each test builds MainActivity,
 * switches the bottom navigation to the saved list and fills it through the view model's data
 * manager. It then works the screen's menu, row popups, dialogs and the filter screen the way a
 * user would. Results that arrive later are awaited by polling loops that sleep briefly and then
 * run the main looper, either at its current time (idle) or 200 ms ahead (settle). Setup and
 * teardown reset the process-wide database, filter store and location reader so tests do not see
 * each other's places or filters.
 */
package com.melralor.gps.coordinates.lite.ui.saved

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.text.InputType
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import app.location.DistanceUnit
import com.quanoria.android.apps.gps.filter.lib.android.ui.filter.FilterFragment
import java.util.Locale
import app.billing.BillingFacadeTest
import app.billing.BillingRepository
import app.conversion.createFromLocation
import app.dialogs.ActionLambda
import app.filter.store.FilterStore
import app.lifecycle2.AppLifecycleTracker
import app.location.Coordinate
import app.location.Gps
import app.location.LatLng2
import app.location.reader.LocationReaderManager
import app.location2.BaseLocationData
import app.location4.LocationAddress
import app.location4.LocationMode
import app.location4.PhotoPath
import app.location4.SavedLocationData
import app.location4.SortType
import app.time.ExportTimestamp
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import com.melralor.gps.coordinates.lite.model.database.LocationDatabase
import com.melralor.gps.coordinates.lite.ui.MainActivity
import java.io.File
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SavedScreenTest {
    /**
     * Kept so teardown can pause, stop and destroy the activity that savedScreen built; it stays
     * null in a test that never opens the screen.
     */
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun startProcess() {
        TestProcess.start()
        // Cleared so the screen opens its own database rather than any instance left in the
        // process.
        LocationDatabase.instance = null
        // The filter store is process-wide: no filters left from an earlier test.
        FilterStore.holder.filters = emptySet()
    }

    @After
    fun stop() {
        // The activity is torn down first, and the main looper is then run so its pending shutdown
        // work finishes before the shared objects below are released.
        controller?.pause()?.stop()?.destroy()
        idle()
        // The location reader observes the process lifecycle, which outlives the test; without
        // removing it, later tests would still notify this test's reader.
        LocationReaderManager.instance?.let { requireNotNull(AppLifecycleTracker.instance).processLifecycle.lifecycle.removeObserver(it) }
        // Closing and clearing the database leaves the next test's startProcess with no open
        // instance.
        LocationDatabase.instance?.close()
        LocationDatabase.instance = null
        FilterStore.holder.filters = emptySet()
    }

    /**
     * Runs every task already due on the main looper without moving its clock; delayed tasks stay
     * queued until settle advances the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The app on its saved list, reached through the bottom navigation. */
    private fun savedScreen(): SavedFragment {
        // setup() takes the activity through create, start and resume, and the controller is kept
        // for teardown.
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { controller = it }.setup().get()
        idle()
        // The idle afterwards lets the navigation's fragment transaction finish before the host is
        // queried.
        activity.viewDB.bottomNavigationView.selectedItemId = R.id.SavedFragment
        idle()
        // The saved screen is the navigation host's primary fragment, so it is found in the host's
        // child fragment manager rather than the activity's.
        return activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as SavedFragment
    }

    /** A place [km] kilometres north of the current location, saved on [day] (2024). */
    private fun place(name: String, day: String, km: Int) = ExportTimestamp(Instant.parse("2024-${day}T12:00:00Z")).let {
        // The latitude is 47.5 plus km × 0.009 degrees at longitude 8.25, and one degree of
        // latitude is about 111 km. So km = 2 gives 47.518, about 2 km north of the location that
        // showThreePlaces sets. The timestamp serves as both the save time and the coordinate's
        // time.
        SavedLocationData(name, name, PhotoPath(null, null), PhotoPath(null, null), false, it, null, null, null,
            Coordinate(LatLng2(47.5 + km * 0.009, 8.25), it, 5.0, Gps), null, null, LocationAddress(null, null, null, null), LocationMode.DD)
    }

    /** The three places: alpha 2 km away saved in May, Bravo 3 km in January, Charlie 1 km in March. */
    private fun SavedFragment.showThreePlaces(): SavedViewModelImpl {
        val viewModel = viewModel as SavedViewModelImpl
        // The view model gets a GPS location at 47.5, 8.25 before any place is saved, so the
        // distance orders have a point to measure from.
        viewModel.onLocationChanged(createFromLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 47.5; longitude = 8.25 }, Gps))
        save(place("alpha", "05-10", 2), place("Bravo", "01-10", 3), place("Charlie", "03-10", 1))
        return viewModel
    }

    /**
     * Advances the main looper's clock by 200 ms and runs whatever falls due, which includes posts
     * delayed by up to that much.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))

    /**
     * Reads the names in the order the adapter holds them, which is the order shown; an item that
     * is not a BaseLocationData would throw a ClassCastException here.
     */
    private fun SavedFragment.names() = savedRecycleViewAdapter.items.map { (it as BaseLocationData).locationData.locationData.name }

    /** Saves the places through the data manager and waits until the list shows them. */
    private fun SavedFragment.save(vararg places: SavedLocationData) {
        // saveAll is awaited here, but the rows reach the adapter later. The loop polls up to 100
        // rounds of a 20 ms sleep and an idle, about two seconds, and does nothing once the
        // adapter holds enough rows. It never fails on time-out; the caller's assertions do.
        runBlocking { (viewModel as SavedViewModelImpl).dataManager.saveAll(places.toList()) }
        repeat(100) { if (savedRecycleViewAdapter.itemCount < places.size) { Thread.sleep(20); idle() } }
    }

    @Test
    fun theSavedListShowsThePlacesInEachOfTheSixOrders() {
        val fragment = savedScreen()
        val viewModel = fragment.showThreePlaces()
        // Worked from the places: A to Z gives alpha, Bravo, Charlie, so the expected order
        // ignores letter case. By save date the order is Bravo (Jan), Charlie (Mar), alpha (May).
        // By distance it is Charlie 1 km, alpha 2 km, Bravo 3 km.
        val expected = mapOf(
            SortType.AToZ to listOf("alpha", "Bravo", "Charlie"),
            SortType.ZToA to listOf("Charlie", "Bravo", "alpha"),
            SortType.NewToOld to listOf("alpha", "Charlie", "Bravo"),
            SortType.OldToNew to listOf("Bravo", "Charlie", "alpha"),
            SortType.DistanceAsc to listOf("Charlie", "alpha", "Bravo"),
            SortType.DistanceDesc to listOf("Bravo", "alpha", "Charlie"),
        )
        for ((sortType, names) in expected) {
            // Each order is set directly on the view model rather than through the menu, and the
            // idle lets the re-sorted list reach the adapter.
            viewModel.setSortType(sortType)
            idle()
            assertEquals(sortType.name, names, fragment.names())
        }
        // The rows show the places' names.
        val row = fragment.binding.listView.findViewHolderForAdapterPosition(0)!!.itemView
        // The loop ends on DistanceDesc, so row 0 holds Bravo, the farthest place.
        assertEquals("Bravo", row.findViewById<TextView>(R.id.savedTitleText)!!.text.toString())
    }

    /** Opens the filter screen from the saved list's menu, changes its form, and applies it. */
    private fun SavedFragment.filter(change: FilterFragment.() -> Unit) {
        // The menu's filter item navigates to the filter screen, which becomes the host's primary
        // fragment and is therefore looked up through the parent fragment manager.
        onMenuItemSelected(R.id.filter)
        settle()
        val filter = parentFragmentManager.primaryNavigationFragment as FilterFragment
        // The change runs with the filter fragment as its receiver, so requireBinding, viewModel
        // and childFragmentManager inside the lambda belong to the filter screen.
        filter.change()
        // Saving returns to the saved list, and the settle lets the new filters reach the list
        // before the caller reads the names.
        filter.requireBinding().btnSave.performClick()
        settle()
    }

    @Test
    fun filtersByPhraseDateAndDistanceNarrowTheListAndClearAndResetDoWhatTheySay() {
        val saved = savedScreen()
        saved.showThreePlaces()
        saved.filter {
            // The form's boxes: hints, dashes, widths and number input where a box takes a number.
            val form = requireBinding()
            val boxes = listOf(form.etSearch, form.etAltFrom, form.etDate, form.etDistFrom, form.etDistTo)
            assertEquals(listOf("Phrase", "From", "To", "From", "To"), boxes.map { it.hint.toString() })
            val number = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            // The expected input types are plain text for the phrase, signed decimals for the
            // altitude and date boxes, and unsigned decimals for the two distance boxes.
            assertEquals(listOf(InputType.TYPE_CLASS_TEXT, number or InputType.TYPE_NUMBER_FLAG_SIGNED,
                number or InputType.TYPE_NUMBER_FLAG_SIGNED, number, number), boxes.map { it.inputType })
            val dashes = listOf(R.id.filterAltitudeDash, R.id.filterDistanceDash, R.id.filterDateDash)
            assertEquals(listOf("–", "–", "–"), dashes.map { form.root.findViewById<TextView>(it)!!.text.toString() })
            val density = resources.displayMetrics.density
            // Widths are compared in dp by scaling with the display density, so the check does not
            // depend on the density Robolectric reports.
            assertTrue(boxes.drop(1).all { it.width >= 100 * density })
            assertTrue(form.etSearch.width > 250 * density)
            // ALP in capitals must still match alpha, so the phrase match the test expects ignores
            // case, and no other name contains those letters.
            form.etSearch.setText("ALP")
        }
        assertEquals(listOf("alpha"), saved.names())
        saved.filter {
            requireBinding().etSearch.setText("")
            // The date dialogs are bypassed by posting their results straight to the filter
            // fragment's child manager. The range Feb 1 to Apr 30 holds only Charlie, saved Mar
            // 10. The phrase is emptied first so the earlier phrase filter no longer applies.
            childFragmentManager.setFragmentResult("FromDateDialog", bundleOf("date" to "2024-02-01"))
            childFragmentManager.setFragmentResult("ToDateDialog", bundleOf("date" to "2024-04-30"))
        }
        assertEquals(listOf("Charlie"), saved.names())
        // Clear drops the dates; 1.5 to 2.5 km (in the unit of the fields) keeps alpha alone.
        saved.filter {
            requireBinding().btnClear.performClick()
            settle()
            // The distance boxes take values in the app's current unit, so 1500 m and 2500 m are
            // converted into it and written with a dot through Locale.US. Between 1.5 and 2.5 km
            // only alpha, at 2 km, remains.
            val unit = viewModel.distanceUnit.value
            requireBinding().etDistFrom.setText(String.format(Locale.US, "%.4f", DistanceUnit.Meter.convert(1500.0, unit)))
            requireBinding().etDistTo.setText(String.format(Locale.US, "%.4f", DistanceUnit.Meter.convert(2500.0, unit)))
        }
        assertEquals(listOf("alpha"), saved.names())
        saved.filter {
            // After the filter screen's reset item, all three places must show again; they are
            // compared as a set because the order is not the point.
            onMenuItemSelected(R.id.filterResetButton)
            settle()
        }
        assertEquals(setOf("alpha", "Bravo", "Charlie"), saved.names().toSet())
    }

    @Test
    fun deleteAllEmptiesTheListOnlyAfterTheConfirmation() {
        val saved = savedScreen()
        saved.showThreePlaces()
        // Cancel is tried first and must keep all three places; confirm follows on the same list
        // and must empty it.
        for (button in listOf(AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE)) {
            saved.onMenuItemSelected(R.id.deleteAllData)
            settle()
            // The confirmation is a dialog fragment in the saved screen's child manager, and its
            // button is clicked directly.
            val dialog = saved.childFragmentManager.findFragmentByTag("DeleteAllConfirmDialog") as DialogFragment
            (dialog.dialog as AlertDialog).getButton(button).performClick()
            val left = if (button == AlertDialog.BUTTON_NEGATIVE) 3 else 0
            // The fixed sleep, then up to 100 rounds of 20 ms plus a settle, give the deletion
            // time to reach the list; in the cancel round the count already holds, so the loop
            // does nothing.
            Thread.sleep(100)
            repeat(100) { if (saved.names().size != left) { Thread.sleep(20); settle() } }
            assertEquals(left, saved.names().size)
        }
    }

    @Test
    fun aRowsPopupRenamesThePlaceAndDeletesItAfterItsConfirmation() {
        val saved = savedScreen()
        val viewModel = saved.showThreePlaces()
        // The view model's selected list supplies the stored data object for Charlie, which the
        // popup action takes.
        val charlie = viewModel.selectedLatLng.value!!.single { it.name == "Charlie" }
        // The row popup's delete item, as the popup hands it to ActionLambda kind 3.
        ActionLambda(saved, 3, charlie)(R.id.menu_saved_delete)
        settle()
        val dialog = saved.childFragmentManager.findFragmentByTag("DeleteConfirmDialog") as DialogFragment
        (dialog.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waits for the list to drop to two rows; the rows are compared as a set since their order
        // is not asserted.
        repeat(100) { if (saved.names().size != 2) { Thread.sleep(20); settle() } }
        assertEquals(setOf("alpha", "Bravo"), saved.names().toSet())
        // Rename opens its dialog in the parent fragment manager, unlike the delete confirmation
        // in the saved screen's own child manager.
        ActionLambda(saved, 3, viewModel.selectedLatLng.value!!.single { it.name == "alpha" })(R.id.menu_saved_rename)
        settle()
        val rename = saved.parentFragmentManager.findFragmentByTag("NameTagsDialog") as DialogFragment
        rename.dialog!!.findViewById<EditText>(R.id.name_et)!!.setText("Delta")
        (rename.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        repeat(100) { if ("Delta" !in saved.names()) { Thread.sleep(20); settle() } }
        assertEquals(setOf("Delta", "Bravo"), saved.names().toSet())
    }

    /** Opens the popup of [name]'s row and gives the photo items it offers. */
    private fun SavedFragment.photoItems(name: String): List<Int> {
        // The row is scrolled into view first so the RecyclerView binds a view holder for it;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        val position = names().indexOf(name)
        binding.listView.scrollToPosition(position)
        settle()
        val app = shadowOf(requireActivity().application)
        // The shadow application keeps the latest popup window, so remembering the one from before
        // the click lets waitFor tell when the row's own popup appears.
        val before = app.latestPopupWindow
        binding.listView.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.more)!!.performClick()
        waitFor { app.latestPopupWindow !== before }
        // The popup's list holds the menu's items that are left.
        fun View.list(): ListView? = this as? ListView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.list() }
        val list = app.latestPopupWindow.contentView.list()!!
        val ids = (0 until list.adapter.count).map { (list.adapter.getItem(it) as MenuItem).itemId }
        app.latestPopupWindow.dismiss()
        // Only the three photo ids are kept, in a fixed order, so the result compares the same
        // whatever the menu's other items or their order.
        return listOf(R.id.menu_saved_show_photo, R.id.menu_saved_edit_photo, R.id.menu_saved_share_photo).filter { it in ids }
    }

    @Test
    fun aRowsPopupOffersThePhotoItemsOnlyForAPlaceWithAPhoto() {
        val saved = savedScreen()
        saved.showThreePlaces()
        // A one-byte file is written so the photo path points at an existing file.
        val photo = File(saved.requireContext().filesDir, "echo.jpg").apply { writeBytes(byteArrayOf(1)) }
        // Echo, 4 km away, gets the file as both photo paths, while the three earlier places have
        // none.
        val echo = place("Echo", "06-10", 4).copy(clearPhotoPath = PhotoPath(photo.path, null), photoPath = PhotoPath(photo.path, null))
        runBlocking { (saved.viewModel as SavedViewModelImpl).dataManager.saveAll(listOf(echo)) }
        // Four rows are awaited so Echo's row exists before its popup is opened.
        waitFor { saved.names().size == 4 }
        assertEquals(emptyList<Int>(), saved.photoItems("Bravo"))
        assertEquals(listOf(R.id.menu_saved_show_photo, R.id.menu_saved_edit_photo, R.id.menu_saved_share_photo), saved.photoItems("Echo"))
    }

    /** A document provider's file, as the picker hands it: its Uri names no file, its display name does. */
    class DocumentProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Answers every query, whatever the Uri, projection or selection, with one row holding the
         * file's name as DISPLAY_NAME. openFile opens that same file read-only, and the other
         * operations do nothing.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(file!!.name)) }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        /**
         * Shared by every instance, so a test sets it before the provider is registered; query
         * throws if it is still null.
         */
        companion object { var file: File? = null }
    }

    @Test
    fun aDocumentsCsvWithABrokenRowIsReadByItsDisplayNameAndTheConfirmationCountsThePlacesSaved() {
        val saved = savedScreen()
        // Import is premium, so a paid purchase is set before the menu is used.
        paid()
        DocumentProvider.file = File(saved.requireContext().filesDir, "peaks.csv").apply {
            // One good row and one whose latitude is not a number, with CRLF line endings; the
            // confirmation is expected to count only the good row.
            writeText("latitude,longitude,name\r\n47.5,8.25,Peak\r\nnorth,8.3,Broken\r\n")
        }
        // Registers the provider under the authority that the picked Uri names, so the app's
        // content resolver reaches it.
        Robolectric.setupContentProvider(DocumentProvider::class.java, "docs.test")
        saved.onMenuItemSelected(R.id.importData)
        settle()
        val activity = shadowOf(saved.requireActivity())
        // The picker's intent is taken from the activity's started-for-result queue and answered
        // with a content Uri whose path names no file. Only the provider's display name then shows
        // that the file is a CSV.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://docs.test/document/msf%3A1000000033")))
        waitFor { saved.childFragmentManager.findFragmentByTag("ImportConfirmDialog") != null }
        val confirm = (saved.childFragmentManager.findFragmentByTag("ImportConfirmDialog") as DialogFragment).dialog as AlertDialog
        // The message counts one location, because the broken row is left out.
        assertEquals("Save the 1 locations of this file?", confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { saved.names().isNotEmpty() }
        assertEquals(listOf("Peak"), saved.names())
    }

    /** Export and import are premium: a test may set the billing stand-in to paid. */
    private fun paid() {
        // Sets purchases on the shared repository instance, which lifts the premium gate for the
        // rest of the test.
        requireNotNull(BillingRepository.instance).purchases = listOf(BillingFacadeTest.paid())
    }

    /**
     * Up to 150 rounds of a 20 ms sleep and a settle: about three seconds of real sleep and 30 s
     * of looper time. It returns silently on time-out, so the assertion that follows reports any
     * failure.
     */
    private fun waitFor(condition: () -> Boolean) = repeat(150) { if (!condition()) { Thread.sleep(20); settle() } }

    @Test
    fun unpaidImportAndExportAllOpenThePremiumScreenAndBackReturnsToTheList() {
        // No purchase is set in this test, so both import and export must stop at the premium
        // screen.
        val saved = savedScreen()
        val navController = (saved.requireActivity() as MainActivity).navController
        for (item in listOf(R.id.importData, R.id.exportData)) {
            saved.onMenuItemSelected(item)
            settle()
            assertEquals(R.id.premiumFragment, navController.currentDestination!!.id)
            // Back goes through the activity's OnBackPressedDispatcher, which pops the premium
            // screen and returns to the saved list.
            saved.requireActivity().onBackPressedDispatcher.onBackPressed()
            settle()
            assertEquals(R.id.SavedFragment, navController.currentDestination!!.id)
        }
    }

    @Test
    fun importOfAGpxFileAddsItsPlacesAfterTheConfirmationAndABrokenFileShowsAnError() {
        val saved = savedScreen()
        paid()
        val files = saved.requireContext().filesDir
        // The broken file is picked first and should only raise the read-error toast. The
        // confirmation awaited afterwards therefore belongs to the GPX file with its two
        // waypoints.
        val bad = File(files, "bad.gpx").apply { writeText("not a gpx file") }
        val gpx = File(files, "two.gpx").apply {
            writeText("""<gpx><wpt lat="47.5" lon="8.25"><name>Hill</name></wpt><wpt lat="46" lon="7"><name>Lake</name></wpt></gpx>""")
        }
        for (file in listOf(bad, gpx)) {
            // The menu's import opens the document picker; the picked file comes back as its result.
            saved.onMenuItemSelected(R.id.importData)
            settle()
            val activity = shadowOf(saved.requireActivity())
            // The result carries a file Uri pointing straight at the picked file, unlike the
            // content Uri in the CSV test.
            activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            settle()
        }
        waitFor { saved.childFragmentManager.findFragmentByTag("ImportConfirmDialog") != null }
        // The latest toast is still the broken file's error, since the good file raises the
        // confirmation dialog rather than a toast.
        assertEquals("The file could not be read", ShadowToast.getTextOfLatestToast())
        val confirm = saved.childFragmentManager.findFragmentByTag("ImportConfirmDialog") as DialogFragment
        (confirm.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // At least two rows on a list that started empty: Hill and Lake from the file's two
        // waypoints.
        waitFor { saved.names().size >= 2 }
        assertEquals(setOf("Hill", "Lake"), saved.names().toSet())
    }

    @Test
    fun aRowsExportWritesTheChosenFormatAndSharesIt() {
        val saved = savedScreen()
        paid()
        val viewModel = saved.showThreePlaces()
        // The row popup's export item for alpha opens a format picker dialog.
        ActionLambda(saved, 3, viewModel.selectedLatLng.value!!.single { it.name == "alpha" })(R.id.menu_saved_export)
        settle()
        val picker = saved.childFragmentManager.findFragmentByTag("ExportTypePickerDialog") as DialogFragment
        // KML, the picker's second entry.
        (picker.dialog as AlertDialog).listView.performItemClick(null, 1, 1)
        val activity = shadowOf(saved.requireActivity())
        var chooser: Intent? = null
        // The share chooser, after the start's permission request.
        waitFor { chooser = chooser ?: activity.nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER }; chooser != null }
        @Suppress("DEPRECATION")
        val stream = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The test expects the shared file under the app's external files directory in my_files,
        // named by the Uri's last path segment. It must have the kml extension and contain alpha's
        // name.
        val file = File(saved.requireContext().getExternalFilesDir(null), "my_files/" + stream.lastPathSegment)
        assertEquals("kml", file.extension)
        assertTrue(file.readText().contains("<name>alpha</name>"))
    }
}
