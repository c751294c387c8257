/*
 * Checks what the GPS enabled handler from PermissionModule answers for the device's location
 * switch. It should answer true when the switch is on, and false when it is off and no settings
 * dialog can be shown. The handler is made after the activity is created and before it starts and
 * resumes. Each answer is collected from a coroutine in the activity's lifecycle scope.
 */
package gps

import android.location.LocationManager
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.melralor.gps.coordinates.lite.TestProcess
import kotlinx.coroutines.launch
import modules.PermissionModule
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GpsEnabledHandlerTest {
    @Before
    fun startProcess() = TestProcess.start()

    @Test
    fun answersWithTheLocationSwitchWhenNoDialogCanBeShown() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        val activity = controller.create().get()
        // Built while the activity is only created, before start and resume.
        val handler = PermissionModule.gpsEnabledHandler(activity)
        controller.start().resume()
        val locationManager = activity.getSystemService(LocationManager::class.java)!!

        // Launches enable in the lifecycle scope and polls up to 100 rounds of a 20 ms sleep and
        // an idle. Null means no answer came within about 2 s.
        fun enable(): Boolean? {
            var enabled: Boolean? = null
            activity.lifecycleScope.launch { enabled = handler.enable() }
            repeat(100) {
                if (enabled == null) {
                    Thread.sleep(20)
                    shadowOf(Looper.getMainLooper()).idle()
                }
            }
            return enabled
        }

        shadowOf(locationManager).setLocationEnabled(true)
        assertEquals(true, enable())
        // Off: the settings check goes to Play services, which this machine lacks; with no dialog
        // to show, the answer is the switch's state.
        shadowOf(locationManager).setLocationEnabled(false)
        assertEquals(false, enable())
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }
}
