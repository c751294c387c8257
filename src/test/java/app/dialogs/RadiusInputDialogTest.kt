/*
 * Checks that the radius dialog shows the radius in the stored distance unit and returns it in
 * metres. The unit is written to the default preferences file before the Hilt host activity is
 * built. The dialog then opens with 100.0 m, and the positive button sends the slider's value back
 * converted.
 */
package app.dialogs

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import org.robolectric.RuntimeEnvironment
import app.ui.util.DialogHelper
import com.google.android.material.slider.Slider
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RadiusInputDialogTest {

    @Before
    fun startProcess() = TestProcess.start()

    @Test
    fun milesSettingPutsTheSliderInYardsAndReturnsMetres() {
        val context = RuntimeEnvironment.getApplication()
        // The default preferences file name, written before the dialog opens, because this test
        // hands the dialog no settings instance; commit() makes the write visible at once.
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE).edit()
            .putBoolean(context.getString(R.string.app_loaded), false)
            .putString(context.getString(R.string.settings_distance_unit), "2")
            .commit()
        val controller = Robolectric.buildActivity(HiltHostActivity::class.java)
            .also { it.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light) }
        val host = Fragment()
        controller.setup().get().supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        var radius: Double? = null
        // Read as a nullable Double, so a missing key leaves radius null and fails at the !!
        // below.
        DialogHelper.registerBundleResultListener(host, "RadiusDialog") { _, bundle -> radius = bundle.get("radius") as Double? }

        val dialog = RadiusInputDialog().apply {
            arguments = bundleOf("radius" to 100.0)
            show(host.childFragmentManager, host, "RadiusDialog")
        }
        shadowOf(Looper.getMainLooper()).idle()
        val alert = dialog.dialog as AlertDialog
        // 100 m is 109.36 yd, truncated on the slider.
        assertEquals(109f, alert.findViewById<Slider>(R.id.slider)!!.value)
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // 109 yd × 0.9144 = 99.67 m, so the slider's truncation carries into the result, which is
        // not the 100.0 passed in.
        assertEquals(109 * 0.9144, radius!!, 0.01)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }
}
