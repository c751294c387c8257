/*
 * Routes one callback value to one of nine actions on a FrontFragment. The action is chosen by the
 * index fixed at construction. The value's type is not checked first: each branch casts it to the
 * type it expects. A mismatched value throws ClassCastException before any side effect of that
 * branch runs, except where the cast comes after the advert call in branch 0.
 */
package app.front.coroutines

import adviewer.AdvertViewerImpl
import app.dialogs.ActionLambda as IntentStep
import app.location.Coordinate
import app.location.LatLngString
import app.location4.DrawResultWithLocation
import app.location4.LocationMode
import app.location4.NewLocationData as LocationRecord
import app.ui.util.MiscHelpers.startActivityFromFragment as openIntent
import com.melralor.gps.coordinates.lite.ui.front.FrontFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Each instance is bound to one index, so the same fragment needs a separate handler per action.
 * Index 8 and any index above it fall into the Coordinate branch.
 */
class FrontActionHandler(
    val fragment: FrontFragment,
    val index: Int
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (index) {
            0 -> {
                // The value is an ordinal into LocationMode.entries: 0 picks the first entry, and
                // a value at or past the entry count throws IndexOutOfBoundsException.
                val intValue = value as Int
                // The advert viewer is told of a click with null arguments and an empty callback
                // before the format changes. The cast to AdvertViewerImpl throws for any other
                // viewer type, and then the format is not set.
                val frontFragment = fragment
                (frontFragment.advertViewer as AdvertViewerImpl).onAdClick(null, null) {}
                frontFragment.viewModel
                    .setCoordinateFormat(LocationMode.entries[intValue])
            }
            1 -> {
                // The string is handed to the view model unparsed; parsing and rejection of bad
                // input happen there.
                val latLngString = value as LatLngString
                val frontFragment = fragment
                frontFragment.viewModel
                    .importLatLng(latLngString)
            }
            2 -> {
                // Only the draw result's input file and style id are used, together with the
                // record's location data.
                val it = value as DrawResultWithLocation
                val frontFragment = fragment
                val viewModel = frontFragment.viewModel
                // The photo dialog's edited address: the clear photo is drawn again for the place.
                val storedFile = it.drawResult
                viewModel.exportLocation(storedFile.inputFile, storedFile.styleId, it.locationData)
            }
            3 -> {
                // The record only has its type checked. The tutorial is launched without it, in
                // the view lifecycle scope, so it is cancelled with the view.
                value as LocationRecord
                val frontFragment = fragment
                frontFragment.viewLifecycleOwner.lifecycleScope.launch {
                    ShowErrorCoroutine(frontFragment).execute()
                }
            }
            4 -> {
                // The terrain radar opens on the current position.
                value as LocationRecord
                fragment.routing.navigateToLatLng(null)
            }
            5 -> {
                val it = value as LocationRecord
                val frontFragment = fragment
                val intentGenerator = frontFragment.intentGenerator
                // The text intent is built from the whole record and started from the fragment
                // rather than its activity.
                openIntent(frontFragment, intentGenerator.createTextIntent(it))
            }
            6 -> {
                val it = value as LocationRecord
                // The record is passed on unchanged, so the dialog edits the place the callback
                // reported.
                fragment.routing.showNameTagsDialog(it)
            }
            7 -> {
                // A new photo of the place: the camera and style picker opens with no picked file.
                val it = value as LocationRecord
                fragment.routing.navigateToDynamicData(it, null)
            }
            else -> {
                // The Coordinate branch builds an SMS intent in two nested steps.
                val it = value as Coordinate
                val frontFragment = fragment
                val intentGenerator = frontFragment.intentGenerator
                val string =
                    "sms:".plus(intentGenerator.localStorage.getPreferenceValue(2132018254) ?: "")
                // The inner step carries the generator and the coordinate with tag 9. It is nested
                // inside an outer step with the URI string and tag 10, and that outer step is what
                // createIntent receives.
                val bodyStep = IntentStep(
                    intentGenerator,
                    9,
                    it
                )
                openIntent(
                    frontFragment,
                    intentGenerator.createIntent(
                        IntentStep(
                            string,
                            10, bodyStep
                        )
                    )
                )
            }
        }
    }
}
