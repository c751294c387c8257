/*
 * Robolectric tests of MapFragment opened through MainActivity's navigation with a Mockito
 * GoogleMap. openMap hands the mock to mapManager.onMapReady, so markers, listeners and map types
 * show up as recorded calls on the mock. Places are saved through the view model's dataManager,
 * and results come back from the database and the Geocoder off the main thread. Every check after
 * such work therefore polls with waitFor, which idles the looper for one second per round. The
 * tests cover saved-place markers, typed and long-clicked selection, the filter header, map-type
 * cycling, and the shown place's popup actions.
 */
package com.melralor.gps.coordinates.lite.ui.map

import android.location.Location
import android.location.LocationManager
import android.location.Address
import android.os.Looper
import android.view.View
import android.content.Intent
import android.net.Uri
import app.billing.BillingFacadeTest
import app.billing.BillingRepository
import java.io.File
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.dialogs.ActionLambda
import app.location4.SavedLocationData
import app.dialog.action.PositiveAction
import app.filter.ContainsPhoto
import app.filter.ContainsPhrase
import app.filter.store.FilterStore
import app.location.LatLng2
import app.location.LatLngString
import app.location4.MapType
import com.google.android.gms.maps.model.LatLng
import geo.CoordinateSystem
import java.util.Locale
import org.junit.Assert.assertNotNull
import org.robolectric.shadows.ShadowToast
import androidx.core.os.bundleOf
import app.conversion.createFromLocation
import app.conversion.toSavedLocation
import app.location.Gps
import app.location4.LocationAddress
import app.location4.LocationDataParams
import app.location4.LocationMode
import app.location4.NewLocationData
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.MarkerOptions
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.MainActivity
import com.melralor.gps.coordinates.lite.ui.MainActivityScreenTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.Mockito.atLeastOnce
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapFragmentTest : MainActivityScreenTest() {

    /**
     * Advances the main looper's clock by a full second, so delayed posts run too.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

    /** Waits for work on the IO threads (database, Geocoder) to reach the main thread. */
    private fun waitFor(condition: () -> Boolean) = repeat(100) { if (!condition()) { Thread.sleep(20); idle() } }

    /**
     * An unsaved place at the given point, with a fixed Zurich address whose street line is "Main
     * 1".
     */
    private fun place(latitude: Double, longitude: Double) = NewLocationData(
        createFromLocation(Location(LocationManager.GPS_PROVIDER).apply { this.latitude = latitude; this.longitude = longitude }, Gps).coordinate,
        null, null, LocationAddress("8000 Zurich", null, "Switzerland", "Main 1"), LocationMode.DD, null
    )

    /** Opens the map screen from the app's navigation with [arguments], the map handed over ready. */
    private fun openMap(arguments: android.os.Bundle, map: GoogleMap): MapFragment {
        val activity = openMainActivity()
        activity.navController.navigate(R.id.MapFragment, arguments)
        // Runs the navigation so the fragment and its mapManager exist before the mock map is
        // handed over.
        idle()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as MapFragment
        // Stands in for the map becoming ready; from here on, every map call lands on the mock.
        fragment.mapManager.onMapReady(map)
        return fragment
    }

    @Test
    fun marksTheSavedPlacesAndShowsThePlaceItWasOpenedWith() {
        // Both places are turned into saved places carrying names.
        val home = place(47.5, 8.25).toSavedLocation(LocationDataParams(name = "Home"))
        val hut = place(46.5, 9.0).toSavedLocation(LocationDataParams(name = "Hut"))
        val map = mock(GoogleMap::class.java)
        val fragment = openMap(bundleOf("locationData" to home), map)
        // The rows are saved after opening, so the markers come from the data manager's updates to
        // an open screen.
        runBlocking { (fragment.viewModel as MapViewModelImpl).dataManager.saveAll(listOf(home, hut)) }
        // Waits until the first part of the current command lists both places.
        waitFor { fragment.viewModel.getCommands().value?.first?.size == 2 }

        val markers = ArgumentCaptor.forClass(MarkerOptions::class.java)
        // atLeastOnce, because each redraw adds markers again.
        verify(map, atLeastOnce()).addMarker(markers.capture())
        // The last redraw marks both saved places once each.
        assertEquals(listOf("Home", "Hut"), markers.allValues.takeLast(2).mapNotNull { it.title }.sorted())
        assertEquals("Home", fragment.binding.titleView.text.toString())
        // Expected address order: street line, then postal code with town, then country.
        assertEquals("Main 1, 8000 Zurich, Switzerland", fragment.binding.addressView.text.toString())
    }


    @Test
    fun typedOrLongClickedPointsAreSelectedWithTheirAddressAndAWrongEntryIsRefused() {
        val map = mock(GoogleMap::class.java)
        // An empty bundle opens the map with no place selected.
        val fragment = openMap(bundleOf(), map)
        val viewModel = fragment.viewModel as MapViewModelImpl
        // The point typed in each format the dialog gives is selected.
        val typed = mapOf(
            CoordinateSystem.DMS to LatLng2(47.5, 8.25), CoordinateSystem.UTM to LatLng2(46.5, 9.25),
            CoordinateSystem.MGRS to LatLng2(45.25, 7.5), CoordinateSystem.Default to LatLng2(44.75, 6.5)
        )
        for ((format, point) in typed) {
            // A fragment result under "LatLngDialog" stands in for the dialog's positive answer,
            // with the point written in one format.
            fragment.childFragmentManager.setFragmentResult("LatLngDialog", bundleOf("baseDialogAction" to PositiveAction, "latLng" to format.format(point)))
            // A distance tolerance instead of equality, as the typed text need not give back the
            // exact doubles.
            val selected = { viewModel.locationData.value?.coordinate?.latLng?.takeIf { it.distanceTo(point) < 5 } }
            waitFor { selected() != null }
            assertNotNull("$format", selected())
        }
        // A latitude of "north" and a longitude of "x" cannot be read in any format.
        fragment.childFragmentManager.setFragmentResult("LatLngDialog", bundleOf("baseDialogAction" to PositiveAction, "latLng" to LatLngString("north", "x")))
        idle()
        // The refusal is a toast with this exact text, and no selection happens.
        assertEquals("These coordinates are not valid", ShadowToast.getTextOfLatestToast())

        // A long click on the map selects the point, with the Geocoder's address.
        shadowOf(viewModel.addressSource.geocoder).setFromLocation(listOf(Address(Locale.US).apply {
            // The shadow Geocoder returns this one address for any lookup; it should render as
            // "Bahnhofstrasse 1, 8001 Zurich, Switzerland".
            thoroughfare = "Bahnhofstrasse"; subThoroughfare = "1"; postalCode = "8001"; locality = "Zurich"; countryName = "Switzerland"
        }))
        val longClick = ArgumentCaptor.forClass(GoogleMap.OnMapLongClickListener::class.java)
        // The listener the fragment set on the mock is captured so a long click can be simulated
        // on it.
        verify(map).setOnMapLongClickListener(longClick.capture())
        longClick.value.onMapLongClick(LatLng(47.37, 8.54))
        // The address arrives after the Geocoder call, so the test waits for the street to appear.
        waitFor { fragment.binding.addressView.text.contains("Bahnhofstrasse") }
        assertEquals(LatLng2(47.37, 8.54), viewModel.locationData.value?.coordinate?.latLng)
        assertEquals("Bahnhofstrasse 1, 8001 Zurich, Switzerland", fragment.binding.addressView.text.toString())
    }

    @Test
    fun filterCountFollowsTheFilterStoreAndTheMapTypeCyclesAndIsKept() {
        val map = mock(GoogleMap::class.java)
        val fragment = openMap(bundleOf(), map)
        // The header text and its container come from the fragment's own view.
        val header = fragment.requireView().findViewById<TextView>(R.id.headerText)!!
        val container = fragment.requireView().findViewById<View>(R.id.numberOfFiltersContainer)!!
        // With no filters, the count container is hidden.
        assertEquals(View.GONE, container.visibility)
        // Two filters saved in the store are picked up without touching the screen.
        FilterStore.saveFilters(setOf(ContainsPhoto, ContainsPhrase("hut")))
        idle()
        assertEquals("Filters: 2" to View.VISIBLE, header.text.toString() to container.visibility)
        // The clear control empties the store and hides the container again.
        fragment.requireView().findViewById<View>(R.id.clearFilter)!!.performClick()
        idle()
        assertEquals(emptySet<Any>() to View.GONE, FilterStore.filters to container.visibility)

        // Normal, then Satellite, Terrain, Hybrid and back to Normal; each choice is saved.
        assertEquals(MapType.Normal, fragment.mapManager.mapType)
        // Each tap of the action button moves to the next type in this list.
        for (type in listOf(MapType.Satellite, MapType.Terrain, MapType.Hybrid, MapType.Normal)) {
            fragment.binding.actionButton.performClick()
            idle()
            // The saved setting follows every tap, not only the shown map.
            assertEquals(type, fragment.mapManager.settings.getMapType())
        }
        // verify's default of exactly one call: Hybrid is set on the map once in the whole cycle.
        verify(map).mapType = GoogleMap.MAP_TYPE_HYBRID
    }

    @Test
    fun theShownPlacesPopupRenamesDeletesAndNavigates() {
        val home = place(47.5, 8.25).toSavedLocation(LocationDataParams(name = "Home"))
        // Opened on home, so home is the shown place for every popup choice below.
        val fragment = openMap(bundleOf("locationData" to home), mock(GoogleMap::class.java))
        val viewModel = fragment.viewModel as MapViewModelImpl
        runBlocking { viewModel.dataManager.saveAll(listOf(home)) }
        // The popup's item, as the popup of the shown place hands it to ActionLambda (kind 2 for a
        // saved place, 1 for a new one).
        fun choose(item: Int) {
            // The shown place is read on each call, because it changes from saved to cleared to
            // new below.
            val shown = viewModel.getUiState().value.locationData
            // Invokes the popup's action with a menu item id, just as the popup does.
            ActionLambda(fragment, if (shown is SavedLocationData) 2 else 1, shown)(item)
            idle()
        }
        // The names of every saved row, read straight from the database.
        fun names() = runBlocking { viewModel.dataManager.getAllItems() }.map { it.name }

        // Its text (with a maps link) to share, and the place in the maps app.
        fun started() = shadowOf(fragment.requireActivity()).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Share starts a chooser; its wrapped intent's text must carry the maps query for
        // 47.5,8.25.
        choose(R.id.menu_map_share_coordinate_saved)
        assertTrue(started().getStringExtra(Intent.EXTRA_TEXT)!!.contains("query=47.5,8.25"))
        choose(R.id.menu_map_navigate_to_coordinate)
        // Navigate opens a geo URI in the Google Maps package.
        assertEquals("geo:0,0?q=47.5,8.25" to "com.google.android.apps.maps", started().let { it.dataString to it.`package` })
        // Export (premium, set paid here): the picker's GPX entry hands the written file to the chooser.
        requireNotNull(BillingRepository.instance).purchases = listOf(BillingFacadeTest.paid())
        // Export is only offered once a paid purchase is present.
        choose(R.id.menu_map_export)
        // The export opens a picker whose first list entry, clicked next, is the GPX format.
        val picker = fragment.childFragmentManager.findFragmentByTag("ExportTypePickerDialog") as DialogFragment
        (picker.dialog as AlertDialog).listView.performItemClick(null, 0, 0)
        var chooser: Intent? = null
        // Once found, the chooser is kept; other started activities are consumed and skipped.
        waitFor { chooser = chooser ?: shadowOf(fragment.requireActivity()).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER }; chooser != null }
        // Back to no purchases for the rest of the test.
        requireNotNull(BillingRepository.instance).purchases = emptyList()
        val stream = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared file is looked up in "my_files" under the external files dir, by the URI's
        // last segment.
        val file = File(fragment.requireContext().getExternalFilesDir(null), "my_files/" + stream.lastPathSegment)
        assertEquals("gpx", file.extension)
        // The GPX must hold the place's name in a name element.
        assertTrue(file.readText().contains("<name>Home</name>"))

        // A saved place: name and tags, then delete after the confirmation.
        choose(R.id.menu_map_rename)
        // The rename dialog lives in the parent fragment manager, while the delete dialog below
        // lives in the child manager.
        val rename = fragment.parentFragmentManager.findFragmentByTag("NameTagsDialog") as DialogFragment
        rename.dialog!!.findViewById<EditText>(R.id.name_et)!!.setText("Cabin")
        (rename.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The rename is written off the main thread, so the database is polled first and the title
        // after it.
        waitFor { names() == listOf("Cabin") }
        assertEquals(listOf("Cabin"), names())
        waitFor { fragment.binding.titleView.text.toString() == "Cabin" }
        choose(R.id.menu_map_delete)
        // Deleting asks for confirmation first; the positive button carries the deletion out.
        val delete = fragment.childFragmentManager.findFragmentByTag("DeleteConfirmDialog") as DialogFragment
        (delete.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The delete ends by clearing the shown place, after the row is gone.
        waitFor { names().isEmpty() && viewModel.getUiState().value.locationData == null }
        assertEquals(emptyList<String?>(), names())

        // A new place: navigate to it with the compass.
        viewModel.setLocationData(place(46.5, 9.0))
        // Runs the update so choose() sees the new, unsaved place.
        idle()
        choose(R.id.menu_map_navigate_with_compass)
        // Choosing the compass navigates the activity away from the map.
        assertEquals(R.id.CompassFragment, (fragment.requireActivity() as MainActivity).navController.currentDestination!!.id)
    }
}
