/*
 * Inflates tr_fragment_elevation, checks that it binds to ChartPanelBindingImpl with the expected
 * view ids, then binds a PanelState made of MutableStateFlows. It checks that the layout shows the
 * title, subtitle and progress text and the expected visibility for the stats, controls and chart
 * layouts and the divider. It then changes title, saved and progress and checks that the views
 * follow; that second step needs a lifecycleOwner, because data binding observes StateFlow values
 * only while it has one.
 */
package app.radar.binding

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.download.DownloadProgressView
import app.elevation.ElevationUiState
import app.model.DownloadRate
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlinx.coroutines.flow.MutableStateFlow

@RunWith(RobolectricTestRunner::class)
class ChartPanelBindingTest {

    /**
     * Starts loading, with a download in progress and not saved; overriding the view model's flows
     * with mutable ones lets the test push changes later.
     */
    class PanelState : ElevationUiState() {
        override val loading = MutableStateFlow(true)
        override val saved = MutableStateFlow(false)
        override val error = MutableStateFlow<Throwable?>(null)
        override val subtitle = MutableStateFlow<String?>("2 km")
        override val title = MutableStateFlow<String?>("Terrain")
        override val progress = MutableStateFlow<DownloadProgressView?>(DownloadProgressView(500, "1 / 2 MB", DownloadRate(1, 2)))
    }

    @Test
    fun thePanelShowsTheViewModelsValuesAndFollowsTheirChanges() {
        val controller = TestProcess.themedActivity().setup()
        val activity = controller.get()

        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            activity.layoutInflater, R.layout.tr_fragment_elevation, FrameLayout(activity), false)
        assertTrue(binding is ChartPanelBindingImpl)
        binding as ChartPanelBinding
        // The locateButton field is expected to carry the id closeButton.
        assertEquals(listOf(R.id.mapView, R.id.closeButton, R.id.divider),
            listOf(binding.mapView.id, binding.locateButton.id, binding.divider.id))
        val state = PanelState()
        binding.viewModel = state
        binding.lifecycleOwner = activity
        // invalidateAll marks every binding expression dirty, so the next executePendingBindings
        // evaluates them all against the new view model.
        binding.invalidateAll()
        binding.executePendingBindings()

        assertEquals("Terrain", binding.titleText.text.toString())
        assertEquals("2 km", binding.subtitleText.text.toString())
        // valueText shows the progress's text, "1 / 2 MB".
        assertEquals("1 / 2 MB", binding.valueText.text.toString())
        // With progress present and saved false, the stats layout and divider show while the
        // controls and chart stay hidden.
        assertEquals(View.VISIBLE, binding.statsLayout.visibility)
        assertEquals(View.VISIBLE, binding.divider.visibility)
        assertEquals(View.GONE, binding.controlsLayout.visibility)
        assertEquals(View.GONE, binding.chartLayout.visibility)

        state.title.value = "Ridge"
        state.saved.value = true
        state.progress.value = null
        // Idling lets the flow observers deliver the new values and schedule a rebind;
        // executePendingBindings then applies it.
        shadowOf(Looper.getMainLooper()).idle()
        binding.executePendingBindings()
        assertEquals("Ridge", binding.titleText.text.toString())
        assertEquals(View.VISIBLE, binding.controlsLayout.visibility)
        // With progress cleared and saved true, the controls show and the stats are hidden.
        assertEquals(View.GONE, binding.statsLayout.visibility)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
