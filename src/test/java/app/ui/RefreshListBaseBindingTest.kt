/*
 * Inflates RefreshListBaseBinding under a throwaway FrameLayout parent and checks its view tree.
 * The checks cover the binding being registered on its root, which views sit inside which
 * containers, and the ids of the empty and footer views.
 */
package app.ui

import android.os.Looper
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RefreshListBaseBindingTest {

    @Test
    fun inflateBindsTheSavedListInsideItsRefreshLayout() {
        val controller = TestProcess.themedActivity().setup()
        val activity = controller.get()

        // The parent only supplies layout params; attachToParent is false, so the root stays
        // detached.
        val binding = RefreshListBaseBinding.inflate(activity.layoutInflater, FrameLayout(activity), false)
        shadowOf(Looper.getMainLooper()).idle()

        // getBinding returns the same instance, which shows inflate registered the binding on its
        // root view.
        assertSame(binding, DataBindingUtil.getBinding<ViewDataBinding>(binding.root))
        assertEquals(R.id.listView, binding.listView.id)
        assertSame(binding.refreshLayout, binding.listView.parent)
        assertSame(binding.actionContainer, binding.titleView.parent)
        assertSame(binding.errorView, binding.retryButton.parent)
        assertEquals(
            listOf(R.id.emptyView, R.id.footerContainer),
            listOf(binding.emptyView.id, binding.footerContainer.id))
        controller.pause().stop().destroy()
    }
}
