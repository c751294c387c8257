package app.ui

import com.melralor.gps.coordinates.lite.TestProcess
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.melralor.gps.coordinates.lite.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainLayoutBindingTest {

    @Test
    fun inflateMapsTheMainViewsToTheirFields() {
        val controller = TestProcess.themedActivity(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()

        val binding = MainLayoutBinding.inflate(activity.layoutInflater)
        shadowOf(Looper.getMainLooper()).idle()

        assertSame(binding.root, binding.mainLayout)
        assertEquals(R.id.toolbar, binding.gpsToolbar.id)
        assertEquals(R.id.adContainer, binding.adContainer.id)
        assertEquals(R.id.bottomNavigation, binding.bottomNavigationView.id)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }
}
