/*
 * Checks that the sort dialog lists its six orders and returns the one tapped. It runs in the Hilt
 * host activity and opens with selection 0. The test taps position 4 and confirms. The listener
 * reads the chosen index from the result bundle under the same key the argument used.
 */
package app.dialogs

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.ui.util.DialogHelper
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
class SortChoiceDialogTest {

    @Before
    fun startProcess() = TestProcess.start()

    @Test
    fun listsTheSixOrdersAndReturnsTheTappedOne() {
        val controller = Robolectric.buildActivity(HiltHostActivity::class.java)
            .also { it.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light) }
        val activity = controller.setup().get()
        val host = Fragment()
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        var selection: Int? = null
        DialogHelper.registerBundleResultListener(host, "SortDialog") { _, bundle -> selection = bundle.getInt("currentSelection") }

        val dialog = SortChoiceDialog().apply {
            arguments = bundleOf("currentSelection" to 0)
            show(host.childFragmentManager, host, "SortDialog")
        }
        shadowOf(Looper.getMainLooper()).idle()
        val list = (dialog.dialog as AlertDialog).listView
        // Six entries, and position 2 holds the new-to-old order.
        assertEquals(6, list.adapter.count)
        assertEquals(activity.getString(R.string.sort_new_to_old), list.adapter.getItem(2))
        // performItemClick needs a row view, so a fresh one from the adapter is passed, and 4
        // serves as both position and id.
        list.performItemClick(list.adapter.getView(4, null, list), 4, 4)
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The listener must see the tapped index, not the initial 0.
        assertEquals(4, selection)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }
}
