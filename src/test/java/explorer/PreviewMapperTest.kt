/*
 * Checks that DataBindingUtil inflates the explorer's screen and page layouts into their generated
 * bindings, PeFragmentPreviewBinding and PeFragmentPreviewSubBinding. It also checks that each
 * binding's view fields carry the expected ids. Both layouts are inflated against one parent
 * without being attached to it.
 */
package explorer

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
class PreviewMapperTest {

    @Test
    fun dataBindingUtilInflatesTheExplorerLayoutsThroughTheAppMapper() {
        val controller = TestProcess.themedActivity(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()
        val parent = FrameLayout(activity)

        val screen = DataBindingUtil.inflate<ViewDataBinding>(activity.layoutInflater, R.layout.pe_fragment_preview, parent, false)
        val page = DataBindingUtil.inflate<ViewDataBinding>(activity.layoutInflater, R.layout.pe_fragment_preview_sub, parent, false)
        // Runs anything the inflation posted before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        screen as PeFragmentPreviewBinding
        // In both bindings the root is also the bound view.
        assertSame(screen.root, screen.boundView)
        assertEquals(R.id.viewPager, screen.viewPager.id)
        assertEquals(R.id.backButton, screen.backButton.id)
        assertEquals(R.id.toolbar, screen.toolbar.id)
        assertEquals(R.id.divider, screen.divider.id)
        page as PeFragmentPreviewSubBinding
        assertSame(page.root, page.boundView)
        assertEquals(R.id.image, page.image.id)
        assertEquals(R.id.reloadButton, page.reloadButton.id)
        // The page binding is kept on its root, so the lookup returns this instance.
        assertTrue(DataBindingUtil.getBinding<ViewDataBinding>(page.root) === page)
        controller.pause().stop().destroy()
        // One second of looper time follows the teardown so its posted work runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }
}
