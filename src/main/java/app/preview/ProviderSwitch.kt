package app.preview

import app.analytics.Analytics
import app.connectivity.LocationFragment
import com.quanoria.android.apps.text.photo.lib.android.ui.editor.StyleEditorFragment
import app.location3.LocationState

/**
 * Each kind expects a target of one specific type; a mismatched target throws ClassCastException.
 * Kinds run only for side effects return Unit.
 * Kinds other than 0, 6 and 10 serve screens or library copies not in the build and wait in
 * ProviderSwitchOutOfBuild.kt.
 */
class ProviderSwitch(
    val kind: Int,
    private val target: Any?
) : () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            // Throws if the page fragment is not hosted inside a parent fragment.
            0 -> (target as PreviewPageFragment).requireParentFragment()

            6 -> {
                val fragment = target as LocationFragment
                val viewModel = fragment.viewModel
                val state = LocationState.GpsDisabled
                viewModel.reportNoInternet()
                Unit
            }

            10 -> {
                val fragment = target as StyleEditorFragment
                // The analytics event is logged only when text is selected; with nothing selected
                // the view model's selection is cleared instead. The tools are updated in both cases.
                if (fragment.drawableView.selectedTexts.isNotEmpty()) {
                    Analytics.logEvent("PE_TextSelected")
                }
                if (fragment.drawableView.selectedTexts.isEmpty()) {
                    fragment.viewModel.setSelectedIndex(null)
                }
                fragment.updateToolVisibility()
                Unit
            }

            else -> error("ProviderSwitch kind $kind is not in the build (ProviderSwitchOutOfBuild.kt)")
        }
    }
}
