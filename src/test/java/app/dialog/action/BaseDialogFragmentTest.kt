/*
 * Checks that dialog results reach the fragment listener registered under the dialog's tag. Each
 * test adds an empty host fragment to a themed activity and registers listeners. It then shows a
 * dialog in the host's child fragment manager and presses a button or cancels. Finally it idles
 * the main looper so the result is delivered before the action is read from the bundle key
 * baseDialogAction.
 */
package app.dialog.action

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.dialog.LoadingProgressFragment
import app.ui.util.DialogHelper
import com.melralor.gps.coordinates.lite.TestProcess
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseDialogFragmentTest {

    @Before
    fun startProcess() = TestProcess.start()

    @Test
    fun resultReachesTheListenerOfItsTagForPositiveAndCancel() {
        val controller = TestProcess.themedActivity()
        val activity = controller.setup().get()
        val host = Fragment()
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        val results = mutableListOf<Pair<String, DialogAction>>()
        // OtherDialog is registered but never shown, so if it is missing from the results,
        // delivery is keyed by tag.
        for (tag in listOf("InfoDialog", "OtherDialog")) {
            DialogHelper.registerBundleResultListener(host, tag) { key, bundle ->
                results += key to bundle.getValue<DialogAction>("baseDialogAction")
            }
        }

        // Idles after show() so the dialog's views and buttons exist before the caller touches
        // them.
        fun showDialog(): InfoMessageDialogFragment = InfoMessageDialogFragment().apply {
            arguments = bundleOf("title" to "Title", "message" to "Message")
            show(host.childFragmentManager, host, "InfoDialog")
            shadowOf(Looper.getMainLooper()).idle()
        }

        (showDialog().dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A second dialog under the same tag; cancelling it reports Cancel rather than a button
        // action.
        showDialog().dialog!!.cancel()
        shadowOf(Looper.getMainLooper()).idle()

        // Only InfoDialog entries appear, in the order of the presses.
        assertEquals(listOf("InfoDialog" to PositiveAction, "InfoDialog" to Cancel), results)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    @Test
    fun adCountdownCancelIsNotThePositiveAction() {
        val controller = TestProcess.themedActivity()
        val activity = controller.setup().get()
        val host = Fragment()
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        val results = mutableListOf<DialogAction>()
        DialogHelper.registerBundleResultListener(host, "AdCountdownDialog") { _, bundle ->
            results += bundle.getValue<DialogAction>("baseDialogAction")
        }
        val countdown = LoadingProgressFragment().apply {
            // An ISO-8601 duration string of two hours.
            arguments = bundleOf("duration" to "PT2H")
            show(host.childFragmentManager, host, "AdCountdownDialog")
        }
        shadowOf(Looper.getMainLooper()).idle()

        (countdown.dialog as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The countdown's negative button reports NegativeAction alone, never PositiveAction.
        assertEquals(listOf<DialogAction>(NegativeAction), results)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }
}
