package app.styleeditor

import analytics.AnalyticsTracker
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.quanoria.android.apps.text.photo.lib.android.ui.editor.StyleEditorFragment
import com.google.android.gms.internal.play_billing.B_2
import dynamictexts.DynamicTextsDialog
import app.ui.util.MiscHelpers
import kotlinx.coroutines.launch
import model.DynamicTextSource
import model.StaticTextSource
import prompts.ConfirmDialogs
import prompts.TextDialogs

/**
 * kind selects the button. Any kind outside 0 to 10 falls through to the add-data branch.
 */
class StyleEditorClickListener(val fragment: StyleEditorFragment, val kind: Int) :
    View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            11 -> {
                B_2.n(AnalyticsTracker.instance, "PE_SelectAllClick")
                val impl = fragment.getDrawableView()
                // Adds to the existing selection and skips disabled texts. Listeners are notified
                // and texts redrawn only after the set changes.
                impl.selectedTexts.addAll(impl.textItems.filter { it.enabled })
                impl.notifySelectionChanged()
                impl.refreshTexts()
            }
            10 -> {
                B_2.n(AnalyticsTracker.instance, "PE_AddTextClick")
                TextDialogs.showTextInputDialog(fragment, "StaticTextDialog", MiscHelpers.getStringFromFragment(2132017578, fragment), MiscHelpers.getStringFromFragment(2132018366, fragment), null, 0, null, bundleOf(), 112)
            }
            9 -> fragment.handleBackPress(null)
            8 -> {
                B_2.n(AnalyticsTracker.instance, "PE_DeleteTextClick")
                val drawableView = fragment.getDrawableView()
                // Each selected entry is applied before the selection is cleared. Clearing first
                // would leave nothing to apply.
                for (entry in drawableView.selectedTexts) {
                    drawableView.applyTextState(entry)
                }
                drawableView.setHasChanges(true)
                drawableView.selectedTexts.clear()
                drawableView.notifySelectionChanged()
                drawableView.refreshTexts()
            }
            7 -> {
                B_2.n(AnalyticsTracker.instance, "EditPhotoInfoButtonClicked")
                // Runs in the view lifecycle scope, so it is cancelled when the view is destroyed.
                fragment.viewLifecycleOwner.lifecycleScope.launch { styleEditorResult(fragment) }
            }
            // null clears the selected index. Matching the event names, 0 is size, 1 is style, 2
            // is rotate and 3 is color.
            6 -> fragment.getViewModel().setSelectedIndex(null)
            5 -> {
                B_2.n(AnalyticsTracker.instance, "PE_TextStyleClick")
                fragment.getViewModel().setSelectedIndex(1)
            }
            4 -> {
                B_2.n(AnalyticsTracker.instance, "PE_TextSizeClick")
                fragment.getViewModel().setSelectedIndex(0)
            }
            3 -> {
                B_2.n(AnalyticsTracker.instance, "PE_RotateClick")
                fragment.getViewModel().setSelectedIndex(2)
            }
            2 -> {
                B_2.n(AnalyticsTracker.instance, "PE_ChangeColorClick")
                fragment.getViewModel().setSelectedIndex(3)
            }
            1 -> {
                B_2.n(AnalyticsTracker.instance, "PE_SaveClicked")
                fragment.getViewModel().updateDrawableTexts(fragment.getDrawableView().getTexts())
            }
            0 -> {
                B_2.n(AnalyticsTracker.instance, "PE_DeleteStyleClick")
                val f = fragment
                ConfirmDialogs.showConfirmDialog(196, null, "DeleteStyleDialog", null, MiscHelpers.getStringFromFragment(2132018150, f), MiscHelpers.getStringFromFragment(2132017508, f), MiscHelpers.getStringFromFragment(2132017977, f), fragment)
            }
            else -> {
                B_2.n(AnalyticsTracker.instance, "PE_AddDataClick")
                // Maps each dynamic text key to its hasValue flag and drops static texts. With
                // duplicate keys, toMap keeps the last.
                val dynamicTexts = fragment.getDrawableView().getTexts().mapNotNull {
                    when (val op = it.source) {
                        is DynamicTextSource -> op.key to op.hasValue
                        is StaticTextSource -> null
                    }
                }.toMap()
                // Keeps only entries whose key maps to false. Keys absent from the map give null
                // and are left out.
                val toAdd = fragment.getViewModel().getDrawableTextState().value.filter { dynamicTexts[it.key] == false }
                if (toAdd.isNotEmpty()) {
                    val bundle = bundleOf("dynamicDataList" to toAdd)

                    val f = fragment
                    // Nothing is shown when f.C() returns false.
                    if (f.C()) {
                        val manager = f.v()
                        // Falls back to the fragment itself when its view is not available.
                        val owner = runCatching { f.viewLifecycleOwner }.getOrDefault(f)
                        // An existing dialog with this tag is reused, and the new bundle is not
                        // set on it.
                        val j = manager.findFragmentByTag("DynamicTextsDialog") as DynamicTextsDialog?
                        (j ?: DynamicTextsDialog().apply { setArguments(bundle) }).showDialog(manager, owner, "DynamicTextsDialog")
                    }
                } else {
                    MiscHelpers.showInfoMessageFragment(fragment, MiscHelpers.getStringFromFragment(2132017986, fragment))
                }
            }
        }
    }
}
