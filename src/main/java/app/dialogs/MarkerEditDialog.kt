/*
 * Edits the street, city/postcode, state and country of a location passed in the arguments and
 * returns the updated location. The arguments must hold a DrawResultWithLocation under
 * drawResultWithLocationData. inflateContentView copies its address into four text fields, and
 * getResultBundle reads them back when the dialog closes. The result bundle uses the same key, so
 * callers read and write one shape.
 */
package app.dialogs

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import app.dialog.action.BaseDialogFragment
import app.dialog.action.DialogAction
import app.dialog.action.DialogParams
import app.dialog.action.PositiveAction
import app.location4.DrawResultWithLocation
import app.location4.LocationAddress
import app.location4.NewLocationData
import app.location4.SavedLocationData
import app.ui.util.MiscHelpers
import com.melralor.gps.coordinates.lite.R

class MarkerEditDialog: BaseDialogFragment() {

    override fun getParams() = DialogParams(
        title = MiscHelpers.getStringFromFragment(R.string.description, this),
        positiveText = MiscHelpers.getStringFromFragment(R.string.ok, this),
        negativeText = MiscHelpers.getStringFromFragment(R.string.cancel, this),
        layoutRes = R.layout.dialog_edit_location
    )

    override fun inflateContentView(activity: FragmentActivity): View? {
        return super.inflateContentView(activity)?.apply {
            // Copying the property into a local reads and casts the arguments once, not once per
            // field.
            val result = result

            with(findViewById<EditText>(R.id.cityPostcodeEdit)!!) {
                setText(result.locationData.address.cityPostcode)
            }
            with(findViewById<EditText>(R.id.stateEdit)!!) {
                setText(result.locationData.address.state)
            }
            with(findViewById<EditText>(R.id.countryEdit)!!) {
                setText(result.locationData.address.country)
            }
            with(findViewById<EditText>(R.id.streetWithHouseNumberEdit)!!) {
                setText(result.locationData.address.streetWithHouseNumber)
            }
        }
    }

    /**
     * Each field becomes null when it is blank or whitespace only, or when the dialog or view is
     * gone. For example, "  " in the state field stores a null state, not an empty string.
     */
    override fun getResultBundle(action: DialogAction): Bundle {
        val cityPostcode = dialog?.findViewById<EditText>(R.id.cityPostcodeEdit)
            ?.editableText?.toString()
            ?.takeIf { s -> s.isNotBlank() }

        val state = dialog?.findViewById<EditText>(R.id.stateEdit)
            ?.editableText?.toString()
            ?.takeIf { s -> s.isNotBlank() }

        val country = dialog?.findViewById<EditText>(R.id.countryEdit)
            ?.editableText?.toString()
            ?.takeIf { s -> s.isNotBlank() }

        val streetWithHouseNumber = dialog?.findViewById<EditText>(R.id.streetWithHouseNumberEdit)
            ?.editableText?.toString()
            ?.takeIf { s -> s.isNotBlank() }

        val address = LocationAddress(
            cityPostcode = cityPostcode,
            state = state,
            country = country,
            streetWithHouseNumber = streetWithHouseNumber
        )

        val result = result
        // the edited address is only applied for the positive action
        val locationData = if (action == PositiveAction) {
            // Only NewLocationData and SavedLocationData can be copied. Any other location data
            // type throws IllegalStateException on confirm, so a new type needs a branch here.
            result.locationData.run {
                when(this) {
                    is NewLocationData -> copy(address = address)
                    is SavedLocationData -> copy(address = address)
                    else -> throw IllegalStateException("Wrong type")
                }
            }
        } else result.locationData

        val extra = bundleOf(
            "drawResultWithLocationData" to DrawResultWithLocation(
                drawResult = result.drawResult,
                locationData = locationData
            )
        )

        return extra
    }

    /**
     * Read from the arguments on each access. A missing value, or one of another type, throws
     * IllegalArgumentException with the given message.
     */
    val result: DrawResultWithLocation
        get() = requireNotNull(requireArguments().get("drawResultWithLocationData") as? DrawResultWithLocation) {
            "Bundle.getValue(drawResultWithLocationData) returned null"
        }
}
