package app.preview

import app.connectivity.LocationFragment
import app.location3.LocationState

/**
 * Each kind expects a target of one specific type; a mismatched target throws ClassCastException.
 * Kinds run only for side effects return Unit.
 * Kinds other than 0 and 6 serve screens or library copies not in the build and wait in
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

            else -> error("ProviderSwitch kind $kind is not in the build (ProviderSwitchOutOfBuild.kt)")
        }
    }
}
