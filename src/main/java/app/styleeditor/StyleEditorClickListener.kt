/*
 * Handles the style editor's button clicks, choosing the action by the kind set at construction.
 * Most branches log an analytics event and then act on the fragment's drawable view or its view
 * model. Some act on the selection directly, while others set the view model's selected index or
 * open dialogs. The else branch compares the data texts in the view with those in the view model
 * and offers only the disabled ones.
 */
package app.styleeditor

import android.view.View
import app.analytics.Analytics
import app.input.showTextInputDialog
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.quanoria.android.apps.text.photo.lib.android.ui.editor.StyleEditorFragment
import com.melralor.gps.coordinates.lite.R
import com.quanoria.android.apps.text.photo.lib.android.ui.drawable.DrawableViewImpl
import dialogs.LocationUtils
import drawable.DataTextContent
import drawable.TextContent
import dynamictexts.DynamicTextsDialog
import app.ui.util.MiscHelpers
import kotlinx.coroutines.launch

class StyleEditorClickListener(val fragment: StyleEditorFragment, val kind: Int) :
    View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            11 -> {
                Analytics.logEvent("PE_SelectAllClick")
                val impl = fragment.drawableView
                // Only enabled items are added, and the existing selection is kept, not replaced.
                impl.selectedTexts.addAll(impl.textItems.filter { it.enabled })
                impl.notifySelectionChanged()
                impl.refreshTexts()
            }
            10 -> {
                Analytics.logEvent("PE_AddTextClick")
                showTextInputDialog(fragment, "StaticTextDialog", MiscHelpers.getStringFromFragment(2132017578, fragment), MiscHelpers.getStringFromFragment(2132018366, fragment), null, MiscHelpers.getStringFromFragment(R.string.action_ok, fragment))
            }
            9 -> fragment.handleBackPress(null)
            8 -> {
                Analytics.logEvent("PE_DeleteTextClick")
                val drawableView = fragment.drawableView
                // Each selected entry is deleted before the selection is cleared, because clearing
                // first would leave nothing to delete.
                for (entry in drawableView.selectedTexts) {
                    DrawableViewImpl.deleteText(drawableView, entry)
                }
                drawableView.hasChanges = true
                drawableView.selectedTexts.clear()
                drawableView.notifySelectionChanged()
                drawableView.refreshTexts()
            }
            7 -> {
                Analytics.logEvent("EditPhotoInfoButtonClicked")
                // The coroutine runs in the view's lifecycle scope, so it is cancelled when the
                // view is destroyed.
                fragment.viewLifecycleOwner.lifecycleScope.launch { styleEditorResult(fragment) }
            }
            // Kinds 6 to 2 only set the selected index: null clears it, and 1, 0, 2 and 3 go with
            // the style, size, rotate and color clicks.
            6 -> fragment.viewModel.setSelectedIndex(null)
            5 -> {
                Analytics.logEvent("PE_TextStyleClick")
                fragment.viewModel.setSelectedIndex(1)
            }
            4 -> {
                Analytics.logEvent("PE_TextSizeClick")
                fragment.viewModel.setSelectedIndex(0)
            }
            3 -> {
                Analytics.logEvent("PE_RotateClick")
                fragment.viewModel.setSelectedIndex(2)
            }
            2 -> {
                Analytics.logEvent("PE_ChangeColorClick")
                fragment.viewModel.setSelectedIndex(3)
            }
            1 -> {
                Analytics.logEvent("PE_SaveClicked")
                // Saving pushes the view's current texts into the view model without clearing the
                // selection.
                fragment.viewModel.updateDrawableTexts(fragment.drawableView.getTexts())
            }
            0 -> {
                Analytics.logEvent("PE_DeleteStyleClick")
                val f = fragment
                LocationUtils.showDialog(196, null, "DeleteStyleDialog", null, MiscHelpers.getStringFromFragment(2132017977, f), MiscHelpers.getStringFromFragment(2132018150, f), MiscHelpers.getStringFromFragment(2132017508, f), fragment)
            }
            else -> {
                Analytics.logEvent("PE_AddDataClick")
                // Maps each data text key in the view to its enabled flag and skips plain text
                // content. For example, A enabled and B disabled give {A=true, B=false}.
                val dynamicTexts = fragment.drawableView.getTexts().mapNotNull {
                    when (val op = it.text) {
                        is DataTextContent -> op.key to op.enabled
                        is TextContent -> null
                    }
                }.toMap()
                // Only view-model texts whose key maps to false are kept. Keys missing from the
                // map give null and are left out, so in the example only B is kept.
                val toAdd = fragment.viewModel.drawableTextState.value.filter { dynamicTexts[it.key] == false }
                if (toAdd.isNotEmpty()) {
                    val bundle = bundleOf("dynamicDataList" to toAdd)

                    val f = fragment
                    // Nothing is shown when the fragment is not added.
                    if (f.isAdded) {
                        val manager = f.childFragmentManager
                        // Falls back to the fragment itself when its view is not available.
                        val owner = runCatching { f.viewLifecycleOwner }.getOrDefault(f)
                        // A dialog already present under the tag is shown again without the new
                        // bundle. Otherwise a new dialog receives the bundle.
                        val j = manager.findFragmentByTag("DynamicTextsDialog") as DynamicTextsDialog?
                        (j ?: DynamicTextsDialog().apply { setArguments(bundle) }).show(manager, owner, "DynamicTextsDialog")
                    }
                } else {
                    // With no disabled data texts, the fragment shows an info message instead.
                    MiscHelpers.showInfoMessageFragment(fragment, MiscHelpers.getStringFromFragment(2132017986, fragment))
                }
            }
        }
    }
}
