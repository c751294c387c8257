/*
 * Builds a dialog for entering one coordinate in a format picked from a dropdown, with one input
 * group per format. The chosen position is kept under the "currentCoordinateIndex" preference,
 * which defaults to 4. That value decides both which group is visible and which fields
 * getResultBundle reads. The label list, the group list in showSelectedCoordinate and the when
 * branches must therefore keep the same order. inflateContentView fills the dropdowns and shows
 * the stored group, each click stores a new index and switches groups, and the positive result
 * turns the visible fields into a "latLng" value.
 */
package app.dialogs

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import app.dialog.action.BaseDialogFragment
import app.dialog.action.DialogAction
import app.dialog.action.DialogParams
import app.geo.UtmConverter
import app.location.LatLngString
import app.ui.listeners.SuggestionClickListener
import com.melralor.gps.coordinates.lite.R
import formatting.SentenceTypeMap

class CoordinateDialog : BaseDialogFragment() {
    /** The app's default preferences, read when the view is created or a result is built. */
    val sharedPreferences: SharedPreferences by lazy {
        requireContext().getSharedPreferences(requireContext().packageName + "_preferences", Context.MODE_PRIVATE)
    }

    override fun getParams() =
        DialogParams(
            title = getStringFromFragment(R.string.pick_coordinate),
            positiveText = getStringFromFragment(R.string.text_caption_names),
            negativeText = getStringFromFragment(R.string.cancel),
            items = null,
            layoutRes = R.layout.dialog_coordinate,
        )

    /**
     * Every findViewById here uses !!, so the layout must contain each referenced id or inflation
     * fails with a NullPointerException.
     */
    override fun inflateContentView(activity: FragmentActivity): View? {
        val rootView = super.inflateContentView(activity) ?: return null

        rootView.findViewById<AutoCompleteTextView>(R.id.coordinatesType)!!.also {
            val items = listOf(
                getStringFromFragment(R.string.coordinate_available),
                getStringFromFragment(R.string.coordinate_dd),
                getStringFromFragment(R.string.coordinate_esri_u),
                getStringFromFragment(R.string.coordinate_ddm),
                getStringFromFragment(R.string.coordinate_dms),
                getStringFromFragment(R.string.coordinate_usng),
                getStringFromFragment(R.string.coordinate_utm)
            )

            // The type field gets the stored index, the same value used to pick the visible group
            // at the end of this method.
            showSuggestions(it, items, sharedPreferences.getInt("currentCoordinateIndex", 4))

            // Each click stores the clicked position, and the visible group follows the preference.
            it.onItemClickListener = SuggestionClickListener({ index ->
                sharedPreferences.edit().putInt("currentCoordinateIndex", index).apply()
                // apply() updates the in-memory preferences at once, so this read-back already
                // returns the clicked index; clicking position 6, for example, shows the UTM
                // group.
                showSelectedCoordinate(rootView, sharedPreferences.getInt("currentCoordinateIndex", 4))
            }, it)
        }

        // Each band letter becomes its own one-character suggestion, and the UTM band field and
        // the three USNG letter fields share this list.
        val lettersNumbers = UtmConverter.bandLetters.map { it.toString() }
        val northSouth = listOf("N", "S")
        val eastWest = listOf("E", "W")

        showSuggestions(rootView.findViewById<AutoCompleteTextView>(R.id.ddSouthNorth)!!, northSouth, 0)
        showSuggestions(rootView.findViewById<AutoCompleteTextView>(R.id.ddEastWest)!!, eastWest, 0)
        showSuggestions(rootView.findViewById<AutoCompleteTextView>(R.id.dmSouthNorth)!!, northSouth, 0)
        showSuggestions(rootView.findViewById<AutoCompleteTextView>(R.id.dmEastWest)!!, eastWest, 0)
        showSuggestions(rootView.findViewById<AutoCompleteTextView>(R.id.dmsSouthNorth)!!, northSouth, 0)
        showSuggestions(rootView.findViewById<AutoCompleteTextView>(R.id.dmsEastWest)!!, eastWest, 0)
        showSuggestions(rootView.findViewById<AutoCompleteTextView>(R.id.utmLetterNumber)!!, lettersNumbers, 0)
        showSuggestions(rootView.findViewById<AutoCompleteTextView>(R.id.usngLetterNumber1)!!, lettersNumbers, 0)
        showSuggestions(rootView.findViewById<AutoCompleteTextView>(R.id.usngLetterNumber2)!!, lettersNumbers, 0)
        showSuggestions(rootView.findViewById<AutoCompleteTextView>(R.id.usngLetterNumber3)!!, lettersNumbers, 0)

        // Sets the initial visibility before any click; with no stored preference this is index 4,
        // the DMS group.
        showSelectedCoordinate(rootView, sharedPreferences.getInt("currentCoordinateIndex", 4))

        return rootView
    }

    /**
     * The format is read again when the result is built; each branch reads the group at the same
     * position as its label. Some branches pass raw field text and others go through
     * CoordinateParser.
     */
    override fun getResultBundle(action: DialogAction) =
        bundleOf("latLng" to when (sharedPreferences.getInt("currentCoordinateIndex", 4)) {
            0 -> LatLngString(readText(R.id.xFormat), readText(R.id.yFormat))
            4 -> CoordinateParser.parseDms(
                readFirstChar(R.id.dmsSouthNorth), readText(R.id.latDegreesDms), readText(R.id.latMinutesDms), readText(R.id.latSecondsDms),
                readFirstChar(R.id.dmsEastWest), readText(R.id.lonDegreesDms), readText(R.id.lonMinutesDms), readText(R.id.lonSecondsDms),
            )
            3 -> CoordinateParser.parseDdm(readFirstChar(R.id.dmSouthNorth), readText(R.id.latDegreesDm), readText(R.id.latMinutesDm), readFirstChar(R.id.dmEastWest), readText(R.id.lonDegreesDm), readText(R.id.lonMinutesDm))
            // Each degree value is prefixed with its hemisphere letter, so "N" and "12.5" give "N
            // 12.5°"; an empty hemisphere field puts a NUL character first.
            1 -> LatLngString(
                "${readFirstChar(R.id.ddSouthNorth)} ${readText(R.id.latDegreesDd)}°",
                "${readFirstChar(R.id.ddEastWest)} ${readText(R.id.lonDegreesDd)}°",
            )
            6 -> {
                val letter = readFirstChar(R.id.utmLetterNumber)
                val zone = readText(R.id.utmZone)
                val easting = readText(R.id.utmEasting)
                val northing = readText(R.id.utmNorthing)
                // Both strings share the zone and band prefix, so zone "33", letter 'T' and
                // easting "500000" give "33T 500000".
                LatLngString("$zone$letter $easting", "$zone$letter $northing")
            }
            5 -> SentenceTypeMap.formatMgrs(readFirstChar(R.id.usngLetterNumber1), readText(R.id.usngZone), readFirstChar(R.id.usngLetterNumber2), readFirstChar(R.id.usngLetterNumber3), readText(R.id.usngEasting), readText(R.id.usngNorthing))
            else -> LatLngString(readText(R.id.xDd), readText(R.id.yDd))
        })

    private fun readFirstChar(id: Int) = dialog?.findViewById<AutoCompleteTextView>(id)?.text?.toString()?.firstOrNull() ?: '\u0000'

    /**
     * Returns the text as typed, untrimmed and unchecked; the branches of getResultBundle decide
     * how it is read.
     */
    private fun readText(id: Int) = dialog?.findViewById<EditText>(id)?.text.toString()

    companion object {
        // Shows only the input group of the selected coordinate format.
        private fun showSelectedCoordinate(rootView: View, index: Int) {
            (
                listOf<View>(
                    rootView.findViewById<View>(R.id.coordinateAvailable)!!,
                    rootView.findViewById<View>(R.id.coordinateDd)!!,
                    rootView.findViewById<View>(R.id.coordinateEsriU)!!,
                    rootView.findViewById<View>(R.id.coordinateDdm)!!,
                    rootView.findViewById<View>(R.id.coordinateDms)!!,
                    rootView.findViewById<View>(R.id.coordinateUsng)!!,
                    rootView.findViewById<View>(R.id.coordinateUtm)!!,
                )
            ).run {
                // Hiding every group first leaves at most one visible, whatever was shown before.
                forEach { it.isVisible = false }

                // getOrNull makes an index outside 0..6 hide all groups instead of throwing.
                getOrNull(index)?.isVisible = true
            }
        }
    }
}
