/*
 * Checks that the filter form layout inflates through DataBindingUtil into
 * GpsFilterFragmentFilterBinding, and that each field of the binding is the view with the expected
 * id. Renaming or moving one of these ids in the layout makes this test fail.
 */
package filter

import android.os.Looper
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FilterFormMapperTest {

    @Test
    fun dataBindingUtilInflatesTheFilterFormWithTheFragmentsViews() {
        val controller = TestProcess.themedActivity().setup()
        val activity = controller.get()

        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            activity.layoutInflater, R.layout.gps_filter_fragment_filter, FrameLayout(activity), false)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(binding is GpsFilterFragmentFilterBinding)
        binding as GpsFilterFragmentFilterBinding
        assertSame(binding.root, binding.boundView)
        // The buttons carry the ids the filter screen's click handler switches on.
        assertEquals(R.id.filterApplyButton, binding.btnSave.id)
        assertEquals(R.id.filterClearButton, binding.btnClear.id)
        assertEquals(R.id.filterFromSelectButton, binding.btnFrom.id)
        assertEquals(R.id.filterToSelectButton, binding.btnTo.id)
        // Each field is paired in order with its id; etDate is the view whose id is
        // filterAltitudeToText.
        assertEquals(
            listOf(R.id.filterSearchText, R.id.filterAltitudeFromText, R.id.filterAltitudeToText,
                R.id.filterDistanceFromText, R.id.filterDistanceToText),
            listOf(binding.etSearch, binding.etAltFrom, binding.etDate, binding.etDistFrom, binding.etDistTo).map { it.id })
        // The two labels tvFrom and tvTo carry the altitude and distance label ids.
        assertEquals(listOf(R.id.filterAltitudeLabel, R.id.filterDistanceLabel), listOf(binding.tvFrom.id, binding.tvTo.id))
        // The photo and notification check boxes are matched to their ids the same way.
        assertEquals(listOf(R.id.filterPhotoCheck, R.id.filterNotificationCheck), listOf(binding.cbPhoto.id, binding.cbNotif.id))
        controller.pause().stop().destroy()
    }
}
