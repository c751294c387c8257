/*
 * Checks that DataBindingUtil turns the GPS connection guide item layout into its generated
 * binding, with each view field matching its id. It also checks that a view inflated without data
 * binding can be bound afterwards to the same binding class.
 */
package connection

import com.melralor.gps.coordinates.lite.TestProcess
import android.os.Looper
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentActivity
import com.melralor.gps.coordinates.lite.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GuideItemMapperTest {

    @Test
    fun dataBindingUtilInflatesTheGuideItemThroughTheAppMapper() {
        val controller = TestProcess.themedActivity(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()

        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            activity.layoutInflater, R.layout.gps_connection_guide_item, FrameLayout(activity), false)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(binding is GpsConnectionGuideItemBinding)
        binding as GpsConnectionGuideItemBinding
        assertSame(binding.root, binding.boundView)
        assertEquals(R.id.description, binding.description.id)
        assertEquals(R.id.fix_button, binding.fixButton.id)
        assertEquals(R.id.solved_indicator, binding.solvedIndicator.id)
        assertEquals(R.id.solved_indicator_loader, binding.solvedIndicatorLoader.id)
        // The binding is stored on its root, so looking it up returns this same instance.
        assertSame(binding, DataBindingUtil.getBinding<ViewDataBinding>(binding.root))
        // Inflated plainly, with no binding; bind then creates one for it.
        val plain = activity.layoutInflater.inflate(R.layout.gps_connection_guide_item, null)
        assertTrue(DataBindingUtil.bind<ViewDataBinding>(plain) is GpsConnectionGuideItemBinding)
        controller.pause().stop().destroy()
        // One second of looper time lets the teardown's posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }
}
