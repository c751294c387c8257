/*
 * Binds the map screen's base layout to a mocked MainViewModel, whose stubbed flagHolder and
 * locationFlow return state flows. It checks that the binding shows the place's texts and the
 * distance from the LocationDataWithDistance in the flow. Pushing a new value with tags must make
 * the tags line appear. The test relies on data binding collecting the flows through the activity
 * as lifecycle owner.
 */
package app.ui

import android.os.Looper
import android.view.View
import app.location2.LocationDataView
import app.location2.LocationDataWithDistance
import app.location4.NoPhoto
import app.map.handlers.MainViewModel
import com.melralor.gps.coordinates.lite.TestProcess
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.doReturn
import org.mockito.Mockito.mock
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapScreenBindingTest {

    /**
     * Null tags give the text "-" and a false flag; any non-null tags give their own text and
     * true. The flag is what the visibility asserts below follow.
     */
    private fun place(tags: String?) = LocationDataView("N 50.075", "E 14.4", "Home", "2026-12-16", "250 m", "5 m", "GPS",
        "Main 1", "Prague", "-", "CZ", "Main 1, Prague, CZ", "7/12", NoPhoto, NoPhoto, tags ?: "-", tags != null, "-", null)

    @Test
    fun showsThePlacesTextsAndFollowsTheFlow() {
        val controller = TestProcess.themedActivity(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()
        val location = MutableStateFlow<LocationDataWithDistance?>(LocationDataWithDistance(place(null), "1.2 km"))

        val binding = MapScreenBaseBinding.inflate(activity.layoutInflater, null, false)
        binding.model = mock(MainViewModel::class.java).also {
            // doReturn/when stubs the getter without calling it on the mock.
            doReturn(MutableStateFlow(true)).`when`(it).flagHolder
            doReturn(location).`when`(it).locationFlow
        }
        // Needed for the binding to collect locationFlow and see the later value.
        binding.lifecycleOwner = activity
        binding.executePendingBindings()

        val texts = listOf(binding.titleView, binding.coordinatesView, binding.detailsView, binding.addressView,
            binding.distanceView, binding.satellitesView, binding.savedDateView).map { it.text.toString() }
        // Each view takes one field: title the name, coordinates and details the two coordinate
        // strings, address the full address line, distance from the wrapper, satellites the 13th
        // field, saved date the 4th.
        assertEquals(listOf("Home", "N 50.075", "E 14.4", "Main 1, Prague, CZ", "1.2 km", "7/12", "2026-12-16"), texts)
        // A place without tags hides the tags line; tags coming in through the flow show it.
        assertEquals(View.GONE, binding.tagsView.visibility)
        // A new wrapper with tags set, so the tags flag becomes true.
        location.value = LocationDataWithDistance(place("trip"), "1.3 km")
        shadowOf(Looper.getMainLooper()).idle()
        // Idling lets the flow collection mark the binding dirty; executePendingBindings then
        // applies it before the visibility is read.
        binding.executePendingBindings()
        assertEquals(View.VISIBLE, binding.tagsView.visibility)
        assertEquals("trip", binding.tagsView.text.toString())
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }
}
