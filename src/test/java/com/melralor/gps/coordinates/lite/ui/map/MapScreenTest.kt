/*
 * Robolectric tests of the map screen reached by tapping the bottom navigation's Map item, with
 * either a Mockito GoogleMap or no map at all, as when Play services are missing. marked()
 * rebuilds the last redraw from the mock's recorded invocations: it takes the addMarker titles
 * after the last clear. Filter, rename and save checks therefore read what the map actually shows.
 * Other tests check the detail panel's buttons, the expand button's effect on the footer height,
 * the popup's items, and the layout of the Play services message on a fixed 360 by 740 dp screen.
 */
package com.melralor.gps.coordinates.lite.ui.map

import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import app.conversion.createFromLocation
import app.conversion.toSavedLocation
import app.filter.ContainsPhrase
import app.filter.store.FilterStore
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockingDetails
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The map screen from the bottom navigation's "Map". */
@RunWith(RobolectricTestRunner::class)
class MapScreenTest : MainActivityScreenTest() {

    /**
     * Advances the main looper's clock by one second each round.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

    /**
     * Polls up to 100 times with 20 ms sleeps and returns without failing when time runs out.
     */
    private fun waitFor(condition: () -> Boolean) = repeat(100) { if (!condition()) { Thread.sleep(20); idle() } }

    /**
     * A saved place with the given name and point and a fixed Sarnen address.
     */
    private fun saved(name: String, latitude: Double, longitude: Double) = NewLocationData(
        createFromLocation(Location(LocationManager.GPS_PROVIDER).apply { this.latitude = latitude; this.longitude = longitude }, Gps).coordinate,
        null, null, LocationAddress("6060 Sarnen", null, "Switzerland", "Main 1"), LocationMode.DD, null
    ).toSavedLocation(LocationDataParams(name = name))

    /** The map screen from the bottom navigation, [map] handed over ready (none: no Play services). */
    private fun openMap(map: GoogleMap?): MapFragment {
        val activity = openMainActivity()
        // The bottom navigation item's view carries the destination id R.id.MapFragment.
        activity.findViewById<View>(R.id.MapFragment)!!.performClick()
        idle()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as MapFragment
        // With null, onMapReady is never called, leaving the screen without a ready map.
        map?.let { fragment.mapManager.onMapReady(it) }
        return fragment
    }

    /**
     * Gives the tests access to the view model's dataManager.
     */
    private val MapFragment.model get() = viewModel as MapViewModelImpl

    /** The titles of the markers that the map's last redraw (after its last clear) added. */
    private fun GoogleMap.marked(): List<String?> = mockingDetails(this).invocations.toList()
        .let { calls -> calls.drop(calls.indexOfLast { it.method.name == "clear" } + 1) }
        .filter { it.method.name == "addMarker" }.map { (it.arguments[0] as MarkerOptions).title }

    @Test
    fun theFiltersPickTheMarkedPlaces() {
        val map = mock(GoogleMap::class.java)
        val fragment = openMap(map)
        runBlocking { fragment.model.dataManager.saveAll(listOf(saved("Old bridge", 46.9, 8.25), saved("Hut", 46.5, 9.0))) }
        // Both saved places get marked; with no clear call yet, marked() drops nothing, since
        // indexOfLast gives -1 and -1 + 1 is 0.
        waitFor { map.marked().size == 2 }
        // Saving a phrase filter alone triggers a redraw, without any action on the screen.
        FilterStore.saveFilters(setOf(ContainsPhrase("bridge")))
        // Waits for a redraw that keeps only the place matching the phrase.
        waitFor { map.marked().size == 1 }
        assertEquals(listOf("Old bridge"), map.marked())
    }

    @Test
    fun aRenamedPlaceKeepsOneMarker() {
        val map = mock(GoogleMap::class.java)
        val fragment = openMap(map)
        val office = saved("Office", 46.9, 8.25)
        runBlocking { fragment.model.dataManager.saveAll(listOf(office)) }
        // The place is first selected and then renamed through the view model.
        fragment.viewModel.setLocationData(office)
        fragment.viewModel.updateLocationParams(office, LocationDataParams(name = "Sarnen office"))
        // The last redraw must show just the new name, with no marker left for the old one.
        waitFor { map.marked() == listOf("Sarnen office") }
        assertEquals(listOf("Sarnen office"), map.marked())
    }

    @Test
    fun theDetailPanelsButtonsShowAndAct() {
        val fragment = openMap(mock(GoogleMap::class.java))
        val activity = fragment.requireActivity() as MainActivity
        val office = saved("Office", 46.9, 8.25)
        runBlocking { fragment.model.dataManager.saveAll(listOf(office)) }
        fragment.viewModel.setLocationData(office)
        idle()
        // Each button must have an icon.
        with(fragment.binding) {
            for (button in listOf(backButton, closeButton, detailFooterSavedEdit, detailFooterSavedEditClose, detailMapsGo,
                    fragment.requireView().findViewById<ImageButton>(R.id.zoomSelectedLocation)!!)) {
                assertNotNull(button.drawable)
            }
            // The address edit button shows a text instead of an icon.
            assertEquals("Edit", detailAddressEdit.text.toString())
            detailAddressEdit.performClick()
            idle()
            assertNotNull(fragment.childFragmentManager.findFragmentByTag("AddressDialog"))
            detailFooterSavedEdit.performClick()
            idle()
            // The edit button opens the name dialog in the parent fragment manager, filled with
            // the current name.
            val rename = fragment.parentFragmentManager.findFragmentByTag("NameTagsDialog") as DialogFragment
            assertEquals("Office", rename.dialog!!.findViewById<EditText>(R.id.name_et)!!.text.toString())
            // Dismissed so the close and back buttons can be reached.
            rename.dismiss()
            closeButton.performClick()
            idle()
            // Closing the panel turns the map layer on.
            assertTrue(fragment.viewModel.getMapLayerEnabled().value)
            backButton.performClick()
            idle()
        }
        // The back button leaves the map destination.
        assertFalse(activity.navController.currentDestination!!.id == R.id.MapFragment)
    }

    @Test
    fun theLayerSwitchKeepsOnlyThePanelsTopRow() {
        // No map is needed, since only the panel's layout is measured.
        val fragment = openMap(null)
        val footer = fragment.binding.detailFooter
        val shown = footer.height
        // The first tap shrinks the footer; the second restores its measured height.
        fragment.binding.expandButton.performClick()
        waitFor { footer.height != shown }
        // The footer shrinks to 80 dp in pixels, for example 160 px at density 2, and must be
        // smaller than before.
        assertEquals((80 * footer.resources.displayMetrics.density).toInt() to true, footer.height to (shown > footer.height))
        fragment.binding.expandButton.performClick()
        waitFor { footer.height == shown }
        assertEquals(shown, footer.height)
    }

    @Test
    fun aSavedPlaceWithoutPhotoOffersNoPhotoItems() {
        val fragment = openMap(null)
        // The saved place has no photo.
        fragment.viewModel.setLocationData(saved("Office", 46.9, 8.25))
        idle()
        val app = shadowOf(fragment.requireActivity().application)
        // This button opens a popup window whose content holds a ListView of menu items.
        fragment.binding.detailMapsGo.performClick()
        waitFor { app.latestPopupWindow != null }
        // Depth-first search for the first ListView under the popup's content.
        fun View.list(): ListView? = this as? ListView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.list() }
        val list = app.latestPopupWindow.contentView.list()!!
        // The popup's adapter hands out MenuItems, read here by id.
        val ids = (0 until list.adapter.count).map { (list.adapter.getItem(it) as MenuItem).itemId }
        assertTrue(R.id.menu_map_rename in ids)
        // Neither photo item may appear for a place without a photo.
        assertEquals(emptyList<Int>(), listOf(R.id.menu_map_show_photo, R.id.menu_map_edit_photo).filter { it in ids })
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    fun withoutAReadyMapThePlayServicesTextAndTheAddressTitleShow() {
        // With no ready map, the map area shows the Play services text.
        val fragment = openMap(null)
        // A filter is set so that the filter header, hidden with no filters, is visible and can be
        // checked for overlap.
        FilterStore.saveFilters(setOf(ContainsPhrase("bridge")))
        idle()
        fun View.texts(): List<TextView> = listOfNotNull(this as? TextView) + ((this as? ViewGroup)?.children?.flatMap { it.texts() }?.toList() ?: emptyList())
        // The view's bounds in screen coordinates, so views from different parents can be
        // compared.
        fun View.onScreen() = IntArray(2).also { getLocationOnScreen(it) }.let { Rect(it[0], it[1], it[0] + width, it[1] + height) }
        // The first TextView anywhere under the map area whose text mentions Google Play services.
        val message = fragment.binding.detailMap.texts().first { it.text.contains("Google Play services") }
        assertTrue(message.height > 0)
        val header = fragment.requireView().findViewById<View>(R.id.numberOfFiltersContainer)!!
        // Neither the back button nor the filter header may cover the message.
        for (cover in listOf(fragment.binding.backButton, header)) {
            assertFalse(Rect.intersects(message.onScreen(), cover.onScreen()))
        }
        // The address title must still get some width in this layout.
        assertTrue(fragment.binding.detailAddressTitle.width > 0)
    }
}
