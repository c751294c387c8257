/*
 * Inflates the billing screen, its feature list and the two feature list item layouts through data
 * binding inside a themed activity, and checks that each one yields the expected generated binding
 * class and view ids. The header and row bindings then get a status and an action item, and their
 * text views and icon must show those values once the pending bindings run. The activity is torn
 * down and the main looper run for a second afterwards, letting work posted during destruction
 * finish.
 */
package app.location.ui

import android.os.Looper
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.features.model.ActionData
import app.features.model.ActionIcon
import app.features.model.ActionItem
import app.features.model.StatusItem
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BillingMapperTest {

    @Test
    fun billingLayoutsInflateIntoTheirBindingsAndShowTheirItems() {
        val controller = TestProcess.themedActivity()
        val activity = controller.setup().get()
        // Inflates against a throwaway FrameLayout so the root gets proper layout params, with
        // attachToParent false so it stays detached; callers cast the generic result to the
        // layout's generated class, and a wrong class fails with ClassCastException.
        fun inflate(layout: Int): ViewDataBinding =
            DataBindingUtil.inflate(activity.layoutInflater, layout, FrameLayout(activity), false)

        val screen = inflate(R.layout.billing_layout) as BillingLayoutBinding
        assertEquals(
            listOf(R.id.monthlyButton, R.id.annualButton, R.id.restoreButton, R.id.resolvePendingTransactions,
                R.id.purchaseButton, R.id.infoText, R.id.termsText),
            listOf(screen.monthlyButton, screen.annualButton, screen.restoreButton, screen.resolvePendingTransactions,
                screen.purchaseButton, screen.infoText, screen.termsText).map { it.id })
        // getBinding on the root returns the binding registered during inflation, and assertSame
        // requires that very instance rather than an equal or newly made one.
        assertSame(screen, DataBindingUtil.getBinding<ViewDataBinding>(screen.root))

        val list = inflate(R.layout.billing_feature_layout) as BillingFeatureLayoutBinding
        assertEquals(R.id.recyclerView, list.recyclerView.id)

        val header = inflate(R.layout.billing_feature_header_item) as HeaderBinding
        header.status = StatusItem("Premium+", "All features")
        val row = inflate(R.layout.billing_feature_data_item) as ItemBinding
        row.item = ActionItem(ActionData("Export", "Save places to files", ActionIcon(android.R.drawable.ic_menu_save)))
        // Setting status and item only schedules the update; executePendingBindings applies it
        // synchronously so the text reads below see the new values.
        header.executePendingBindings()
        row.executePendingBindings()
        assertEquals(listOf("Premium+", "All features"), listOf(header.titleView.text, header.subtitleView.text).map { it.toString() })
        assertEquals(listOf("Export", "Save places to files"), listOf(row.titleView.text, row.subtitleView.text).map { it.toString() })
        // The icon's content description is taken from the action's second text ("Save places to
        // files"), not from its title.
        assertEquals("Save places to files", row.iconView.contentDescription)
        shadowOf(Looper.getMainLooper()).idle()
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }
}
