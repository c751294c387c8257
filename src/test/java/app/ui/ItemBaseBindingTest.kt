/*
 * Inflates two coordinate layouts' bindings under Robolectric and checks where each string lands.
 * The single-format item must show latitude in its title and longitude in its subtitle. The
 * all-formats detail binding must spread AllCoordinates' ten strings over ten text views in
 * constructor order. Each test sets up its own themed activity, binds with no parent view, applies
 * the binding synchronously, and destroys the activity at the end while idling the looper for a
 * second.
 */
package app.ui

import com.melralor.gps.coordinates.lite.TestProcess
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.location2.AllCoordinates
import app.location2.SingleCoordinates
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ItemBaseBindingTest {

    @Test
    fun singleFormatPageShowsLatitudeOverLongitude() {
        val controller = TestProcess.themedActivity(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()

        // Inflated with a null parent and not attached; the test reads the views straight from the
        // binding.
        val binding = ItemBaseBinding.inflate(activity.layoutInflater, null, false)
        binding.setModel(SingleCoordinates("N 50° 4' 30.0\"", "E 14° 24' 0.0\"", "DMS"))
        // Applies the model now; otherwise the texts stay unset until the next frame.
        binding.executePendingBindings()

        assertEquals("N 50° 4' 30.0\"", binding.titleView.text.toString())
        assertEquals("E 14° 24' 0.0\"", binding.subtitleView.text.toString())
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    @Test
    fun allFormatsPageShowsEachPairInItsRow() {
        val controller = TestProcess.themedActivity(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()

        val binding = DetailBinding.inflate(activity.layoutInflater, null, false)
        // Ten distinct values, so a swapped or missing view shows up as a wrong or out-of-order
        // entry in the list comparison.
        binding.bindData(AllCoordinates("1", "2", "3", "4", "5", "6", "7", "8", "9", "10"))
        binding.executePendingBindings()

        val shown = listOf(binding.latitudeDDText, binding.longitudeDDText, binding.latitudeDDMText, binding.longitudeDDMText,
            binding.latitudeDMSText, binding.longitudeDMSText, binding.latitudeUTMText, binding.longitudeUTMText,
            binding.latitudeMGRSText, binding.longitudeMGRSText).map { it.text.toString() }
        // The expected order pairs latitude and longitude for each format in turn: DD, DDM, DMS,
        // UTM, then MGRS.
        assertEquals((1..10).map { it.toString() }, shown)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }
}
