/*
 * Branches of ActionLambda's dispatch on kind, plus a constructor. Each branch casts target, extra
 * and p1 to the types its kind is given. Kind 0 stores and shows the chosen coordinate, kind 2
 * answers the map's share-photo menu item, and kind 4 builds a one-element list from the context.
 * Kinds 5 and 6 trace a closed three-point outline into a Path on a compass view.
 */
package app.dialogs

// The kinds of ActionLambda that are not in the build (kinds 1 to 3, 7, 8, 9 and the URL kind are), and the map popup's
// share photo branch (kind 2), whose part is not built yet. They join ActionLambda (ActionLambda.kt) as those parts come in.

import android.content.Context
import android.content.Intent
import android.graphics.Path
import android.net.Uri
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.analytics.Analytics
import app.billing.SwitchedLambda
import app.bundle.bundleOf
import app.compass.CompassOverlayView
import app.compass.OverlayLayoutParams
import app.compass.ViewLayoutParams
import app.convert.LocationConverter
import app.core4.AppSessionManager
import app.export.LocationExporter
import app.export.LocationRecord
import app.files.AppSettings
import app.format.CoordinateFormatter
import app.intent.ShareIntents
import app.location.Coordinate
import app.location.LatLngFormatter
import app.location4.NewLocationData
import app.location4.SavedLocationData
import app.textformat.MeasureBuffer
import app.ui.util.MiscHelpers
import app.xml.appendElement
import app.xml.appendTextElement
import app.xml.setAttr
import com.quanoria.android.apps.gps.compass.lib.android.ui.compass.CompassView
import com.google.android.gms.internal.play_billing.B_2
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.map.MapFragment
import com.melralor.gps.coordinates.lite.ui.saved.SavedFragment
import kotlinx.coroutines.launch
import org.w3c.dom.Element
import java.util.UUID

    /**
     * Kind 4, whose branch below reads target as this Context.
     */
    constructor(context: Context) : this(
        context,
        4,
        "photo_explorer_lib",
    )


        /**
         * apply updates the preference in memory at once and writes it to disk later. The index is
         * stored first, then the coordinate is shown.
         */
        0 -> {
            val dialog = target as CoordinateDialog
            val view = extra as View
            val index = p1 as Int
            val edit = dialog.sharedPreferences.edit()
            edit.putInt("currentCoordinateIndex", index)
            edit.apply()
            CoordinateDialog.showSelectedCoordinate(view, index)
        }
        2 -> {
            val fragment = target as MapFragment
            val savedLocation = extra as SavedLocationData
            val itemId = p1 as Int
            // Any other menu item does nothing, and this branch yields Unit either way.
            if (itemId == R.id.menu_map_share_photo) {
                B_2.n(Analytics.tracker, "MapSharePhotoClick")
                fragment.viewModel.shareMapPhoto(savedLocation)
            }
            Unit
        }
        4 -> {
            val context = target as Context
            listOf(
                d1.c_2(
                    context,
                    d1.d_2.a,
                    e1.k_2(e1.l_2.a, null),
                    e1.j_2(3, null),
                ),
            )
        }
        /**
         * Builds three points with pointAt from the view's layout parameters.
         */
        5 -> {
            val view = target as CompassView
            val layoutParams = extra as ViewLayoutParams
            val path = p1 as Path
            val tickCount = CompassView.tickCount
            val center = view.pointAt(layoutParams, 357, 1.25f)
            val left = view.pointAt(layoutParams, 3, 1.25f)
            val right = view.pointAt(layoutParams, 0, 1.35f)
            val centerX = center.first.toFloat()
            val centerY = center.second.toFloat()
            // moveTo starts a new contour, so earlier contours in the path are kept apart. The
            // last lineTo returns to the first point and closes the outline.
            path.moveTo(centerX, centerY)
            path.lineTo(left.first.toFloat(), left.second.toFloat())
            path.lineTo(right.first.toFloat(), right.second.toFloat())
            path.lineTo(centerX, centerY)
        }
        /**
         * The same outline as kind 5, drawn on the overlay view with float arguments and other
         * values.
         */
        6 -> {
            val view = target as CompassOverlayView
            val layoutParams = extra as OverlayLayoutParams
            val path = p1 as Path
            val center = view.pointAt(layoutParams, 346.0f, 1.0f)
            val left = view.pointAt(layoutParams, 14.0f, 1.0f)
            val right = view.pointAt(layoutParams, 0.0f, 1.55f)
            val centerX = center.first.toFloat()
            val centerY = center.second.toFloat()
            path.moveTo(centerX, centerY)
            path.lineTo(left.first.toFloat(), left.second.toFloat())
            path.lineTo(right.first.toFloat(), right.second.toFloat())
            path.lineTo(centerX, centerY)
        }
