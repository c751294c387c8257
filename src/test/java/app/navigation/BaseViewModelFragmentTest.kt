/*
 * Hosts a minimal BaseViewModelFragment subclass in an activity and checks that events posted on
 * its view model reach the UI: errors and messages become toasts, a posted DialogFragment is added
 * to the fragment's child manager, and a navigation intent is started by the activity. Each post
 * is followed by idling the main looper so the posted value is delivered before the check runs.
 */
package app.navigation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.melralor.gps.coordinates.lite.TestProcess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Empty subclass that gives the fragment a concrete view model type.
 */
class ScreenModel : BaseViewModel()

class ScreenFragment : BaseViewModelFragment<ScreenModel>() {
    /**
     * Created directly, so the test reads the same instance through fragment.viewModel that the
     * fragment observes.
     */
    override val viewModel = ScreenModel()
    override val navigation = Navigation("TestView")

    /**
     * A bare FrameLayout is enough; the test needs a view but no layout resource.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)
}

@RunWith(RobolectricTestRunner::class)
class BaseViewModelFragmentTest {

    @Before
    fun startProcess() = TestProcess.start()

    @Test
    fun showsErrorMessageAndDialogAndFollowsNavigation() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        val fragment = ScreenFragment()
        // commitNow attaches the fragment synchronously, so its observers exist before anything is
        // posted.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val viewModel = fragment.viewModel
        val idle = { shadowOf(Looper.getMainLooper()).idle() }
        idle()

        // Only the message text reaches the toast; the exception is not part of what is checked.
        viewModel.postError("Failed", IllegalStateException())
        idle()
        assertEquals("Failed", ShadowToast.getTextOfLatestToast())

        viewModel.postMessage("Saved")
        idle()
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())

        val dialog = DialogFragment()
        with(viewModel) { dialogEvents.postValue(dialog) }
        idle()
        assertTrue(dialog in fragment.childFragmentManager.fragments)

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:1,2"))
        viewModel.onNavigationIntent(intent)
        idle()
        assertEquals(intent, shadowOf(activity).nextStartedActivity)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }
}
