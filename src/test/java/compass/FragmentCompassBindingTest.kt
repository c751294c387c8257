/*
 * Inflates the compass layout through DataBindingUtil and binds it to a stub view model whose
 * flows are fixed. The flows hold two coordinates, a distance label and value, a heading of 90.4
 * and a bearing of 135. The test checks that the inflated binding is the generated
 * FragmentCompassBinding and that the views show the flows' values in order. It then checks that
 * new values in the data and heading flows reach the views after a rebind.
 */
package compass

import com.melralor.gps.coordinates.lite.TestProcess
import android.os.Looper
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.compass.BaseCompassViewModel
import app.compass.CompassDataView
import app.location.LatLngString
import app.location.updates.LocationUpdate
import com.melralor.gps.coordinates.lite.R
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FragmentCompassBindingTest {

    /**
     * Held by the test so it can push new values after binding.
     */
    private val data = MutableStateFlow(CompassDataView(
        LatLngString("50.1", "14.4"), LatLngString("48.2", "16.3"), "Distance: ", "250 km", true))
    private val heading = MutableStateFlow<LocationUpdate?>(LocationUpdate(90.4f))

    /** The compass view model's flows that the binding reads. */
    private inner class CompassModel : BaseCompassViewModel() {
        override fun startListening() {}
        override fun stopListening() {}
        override fun startDelayedUpdate() {}
        override fun disposeListener() {}
        override fun getCompassData() = data
        override fun getCurrentLocationFlow() = MutableStateFlow<Int?>(135)
        override fun getLastLocationUpdate() = heading
    }

    @Test
    fun compassLayoutInflatesThroughTheModuleMapperWithItsViewsBound() {
        val controller = TestProcess.themedActivity(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()

        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            activity.layoutInflater, R.layout.fragment_compass, FrameLayout(activity), false)
        assertTrue(binding is FragmentCompassBinding)
        binding as FragmentCompassBinding
        binding.viewModel = CompassModel()
        binding.lifecycleOwner = activity
        binding.executePendingBindings()

        // The root view is itself one of the bound views.
        assertSame(binding.root, binding.boundView8)
        assertEquals(R.id.compassDial, binding.compassView.id)
        // In order: current latitude and longitude, target latitude and longitude, the label, the
        // distance and the heading, where 90.4 shows as 90.
        assertEquals(listOf("50.1", "14.4", "48.2", "16.3", "Distance: ", "250 km", "90"),
            listOf(binding.boundView1, binding.boundView2, binding.boundView3, binding.boundView4,
                binding.boundView5, binding.boundView6, binding.boundView7).map { it.text.toString() })

        // The fragment asks for a rebind when a reading arrives; the data flow is observed.
        heading.value = LocationUpdate(181f)
        data.value = data.value.copy(distance = "249 km")
        shadowOf(Looper.getMainLooper()).idle()
        // invalidateAll makes every expression, the heading's included, run again on the next
        // executePendingBindings.
        binding.invalidateAll()
        binding.executePendingBindings()
        assertEquals("181", binding.boundView7.text.toString())
        assertEquals("249 km", binding.boundView6.text.toString())
        controller.pause().stop().destroy()
        // One second of looper time lets the work the destroyed activity left posted run out.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }
}
