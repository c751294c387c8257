package app.front.coroutines

import adcallbacks.AdvertCallback
import androidx.lifecycle.lifecycleScope
import com.melralor.gps.coordinates.lite.ui.front.FrontFragment
import extensions.openIntent
import app.location.Coordinate
import app.location.LatLngString
import intentsteps.IntentStep
import kotlinx.coroutines.launch
import app.location4.LocationMode
import model.FileShare
import model.LocationRecord

/**
 * One callback type for several fragment actions. Index picks the action and the expected type of
 * value; a mismatched value throws ClassCastException.
 */
class FrontActionHandler(
    val fragment: FrontFragment,
    val index: Int
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (index) {
            0 -> {
                val intValue = value as Int
                val frontFragment = fragment
                // An advert is shown before the format changes; the value is the format's index.
                frontFragment.advertViewer.show(null, null, AdvertCallback(0))
                frontFragment.viewModel
                    .setCoordinateFormat(LocationMode.entries[intValue])
            }
            1 -> {
                val latLngString = value as LatLngString
                val frontFragment = fragment
                frontFragment.viewModel
                    .importLatLng(latLngString)
            }
            2 -> {
                val it = value as FileShare
                val frontFragment = fragment
                val viewModel = frontFragment.viewModel
                val storedFile = it.storedFile
                viewModel.exportLocation(storedFile.file, storedFile.type, it.location)
            }
            3 -> {
                // The record only has its type checked. The coroutine is launched without it, in
                // the view lifecycle scope, so it is cancelled with the view.
                value as LocationRecord
                val frontFragment = fragment
                frontFragment.viewLifecycleOwner.lifecycleScope.launch(
                    block = FrontFragmentCoroutine(frontFragment, null)
                )
            }
            4 -> {
                value as LocationRecord
                fragment.locationActions.showNew(null)
            }
            5 -> {
                val it = value as LocationRecord
                val frontFragment = fragment
                val intentGenerator = frontFragment.intentGenerator
                openIntent(frontFragment, intentGenerator.locationIntent(it))
            }
            6 -> {
                val it = value as LocationRecord
                fragment.locationActions.showRecord(it)
            }
            7 -> {
                val it = value as LocationRecord
                fragment.locationActions.showRecordEditor(it, null)
            }
            else -> {
                val it = value as Coordinate
                val frontFragment = fragment
                val intentGenerator = frontFragment.intentGenerator
                val string =
                    "sms:".plus(intentGenerator.strings.getString(2132018254) ?: "")
                // The coordinate goes into the body step, which is nested inside the step carrying
                // the sms: string.
                val bodyStep = IntentStep(
                    intentGenerator,
                    9,
                    it
                )
                openIntent(
                    frontFragment,
                    intentGenerator.build(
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
