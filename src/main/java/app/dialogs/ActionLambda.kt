/*
 * Turns menu clicks, GPX element filling and intent building into one function object whose
 * integer kind picks the branch run by invoke. Kinds 1 and 2 handle popup-menu item ids for a new
 * or saved location on MapFragment, and kind 3 does the same on SavedFragment. Kind 7 fills a GPX
 * root and hands each record to a kind-8 ActionLambda that fills one waypoint element. Kind 9
 * writes a text-message body into an Intent, and any other kind turns a URL into a view intent
 * passed to a callback. Every branch returns Unit, so callers use invoke only for its side
 * effects, and must pass the target and extra types the kind expects.
 */
package app.dialogs

import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import app.analytics.Analytics
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.core4.AppSessionManager
import app.intent.ShareIntents
import app.location.Coordinate
import app.location4.NewLocationData
import app.location4.SavedLocationData
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.map.MapFragment
import app.billing.SwitchedLambda
import app.convert.LocationConverter
import app.export.LocationExporter
import app.export.LocationRecord
import app.format.MeasureBuffer
import app.quanovo.exportPhoto
import app.quanovo.handleLocationPermission
import app.map.handlers.navigateToPhotoFile
import app.map.handlers.requestPermissionsAndShowRadius
import app.ui.util.MiscHelpers
import app.support.appendElement
import app.support.appendTextElement
import app.support.setAttr
import com.melralor.gps.coordinates.lite.ui.saved.SavedFragment
import geo.CoordinateSystem
import org.w3c.dom.Element
import util.Util
import java.util.UUID
import kotlinx.coroutines.launch

/** Shared callback whose behaviour is selected by [kind]. */
class ActionLambda(
    val target: Any,
    val kind: Int,
    val extra: Any?,
) : (Any?) -> Any? {
    /**
     * Each kind expects fixed runtime types for target, extra and p1, and the casts throw
     * ClassCastException on a mismatch. The kinds other than 1 to 3, 7 and 8 (the GPX export), 9 (the
     * SOS message's body) and the URL kind (any other), and
     * kind 2's share photo, whose part is not built, wait in ActionLambdaOutOfBuild.kt.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        // Menu on an unsaved location: target is the MapFragment, extra the NewLocationData, and
        // p1 the clicked menu item id.
        1 -> {
            val fragment = target as MapFragment
            val locationData = extra as NewLocationData
            val itemId = p1 as Int
            // Each matched id logs its analytics event first and then acts; an id matching no
            // branch does nothing and still returns Unit.
            if (itemId == R.id.menu_map_save) {
                Analytics.logEvent("MapSaveLocationClick")
                fragment.routing.showNameTagsDialog(locationData)
            } else if (itemId == R.id.menu_map_take_photo) {
                Analytics.logEvent("MapTakePhotoClick")
                // The second argument is null here, so the dynamic-data screen opens with only the
                // location.
                fragment.routing.navigateToDynamicData(locationData, null)
            } else if (itemId == R.id.menu_map_share_coordinate_new) {
                Analytics.logEvent("MapShareNewLocationClick")
                MiscHelpers.startActivityFromFragment(
                    fragment,
                    fragment.intentGenerator.createTextIntent(locationData),
                )
            } else if (itemId == R.id.menu_map_navigate_to_coordinate) {
                Analytics.logEvent("MapNavigateNewClick")
                MiscHelpers.startActivityFromFragment(
                    fragment,
                    fragment.intentGenerator.createGeoIntent(locationData),
                )
            } else if (itemId == R.id.menu_map_navigate_with_compass) {
                Analytics.logEvent("MapNavigateNewWithCompassClick")
                // Compass navigation gets the location as a target, while the terrain radar branch
                // below only moves to the same position.
                fragment.routing.navigateToTargetLatLng(locationData.coordinate.latLng)
            } else if (itemId == R.id.menu_map_open_in_terrain_radar) {
                Analytics.logEvent("MapTerrainRadarNewClick")
                fragment.routing.navigateToLatLng(locationData.coordinate.latLng)
            }
            Unit
        }
        // Menu on a saved location shown on the map, with SavedLocationData as extra.
        2 -> {
            val fragment = target as MapFragment
            val savedLocation = extra as SavedLocationData
            val itemId = p1 as Int
            if (itemId == R.id.menu_map_rename) {
                Analytics.logEvent("MapRenameLocationClick")
                fragment.routing.showNameTagsDialog(savedLocation)
            } else if (itemId == R.id.menu_map_show_photo) {
                // Unlike its neighbours, this branch logs no event and leaves the work to the
                // fragment.
                fragment.onShowPhotoClick(savedLocation)
            } else if (itemId == R.id.menu_map_edit_photo) {
                Analytics.logEvent("MapEditPhotoClick")
                // Launched in the view lifecycle scope, so the coroutine is cancelled when the
                // fragment's view is destroyed.
                fragment.viewLifecycleOwner.lifecycleScope.launch { fragment.navigateToPhotoFile(savedLocation) }
            } else if (itemId == R.id.menu_map_open_in_terrain_radar) {
                Analytics.logEvent("MapTerrainRadarSavedClick")
                fragment.routing.navigateToLatLng(savedLocation.coordinate.latLng)
            } else if (itemId == R.id.menu_map_share_coordinate_saved) {
                Analytics.logEvent("MapShareSavedLocationClick")
                MiscHelpers.startActivityFromFragment(
                    fragment,
                    fragment.intentGenerator.createTextIntent(savedLocation),
                )
            } else if (itemId == R.id.menu_map_navigate_to_coordinate) {
                Analytics.logEvent("MapNavigateSavedClick")
                MiscHelpers.startActivityFromFragment(
                    fragment,
                    fragment.intentGenerator.createGeoIntent(savedLocation),
                )
            } else if (itemId == R.id.menu_map_navigate_with_compass) {
                Analytics.logEvent("MapNavigateSavedWithCompassClick")
                fragment.routing.navigateToTargetLatLng(savedLocation.coordinate.latLng)
            } else if (itemId == R.id.menu_map_delete) {
                Analytics.logEvent("MapDeleteLocationClick")
                fragment.routing.showDeleteRouteDialog(savedLocation)
            } else if (itemId == R.id.menu_map_set_notification) {
                Analytics.logEvent("MapSetNotificationClick")
                // With a geofence already stored for this id, permissions are requested and the
                // radius shown; otherwise the default route is taken.
                if (fragment.geofenceManager.hasGeofence(savedLocation.id)) {
                    fragment.viewLifecycleOwner.lifecycleScope.launch {
                        fragment.requestPermissionsAndShowRadius(savedLocation)
                    }
                } else {
                    fragment.routing.navigateToDefault()
                }
            } else if (itemId == R.id.menu_map_export) {
                Analytics.logEvent("MapExportLocationClick")
                // Export goes to the format picker only when billing reports the SDK enabled; a
                // one-item list is passed, since the picker takes a list.
                if (fragment.billing.isSdkEnabled()) {
                    fragment.routing.showExportTypePickerDialog(listOf(savedLocation))
                } else {
                    fragment.routing.navigateToDefault()
                }
            }
            Unit
        }
        // Menu on a row of the saved list; SavedFragment reaches routing, intents and the view
        // model through its own fields.
        3 -> {
            val fragment = target as SavedFragment
            val savedLocation = extra as SavedLocationData
            val itemId = p1 as Int
            if (itemId == R.id.menu_saved_open_in_maps) {
                Analytics.logEvent("OpenInMapsClick")
                // The saved location travels in a bundle under the key "locationData".
                fragment.routing.navigate(
                    2131362455,
                    bundleOf(Pair("locationData", savedLocation)),
                )
            } else if (itemId == R.id.menu_saved_rename) {
                Analytics.logEvent("SavedRenameClick")
                fragment.routing.showNameTagsDialog(savedLocation)
            } else if (itemId == R.id.menu_saved_delete) {
                Analytics.logEvent("SavedDeleteLocationClick")
                fragment.routing.showDeleteRouteDialog(savedLocation)
            } else if (itemId == R.id.menu_saved_navigate_to_coordinate) {
                Analytics.logEvent("SavedNavigateClick")
                MiscHelpers.startActivityFromFragment(
                    fragment,
                    fragment.shareIntents.createGeoIntent(savedLocation),
                )
            } else if (itemId == R.id.menu_saved_show_photo) {
                Analytics.logEvent("SavedShowPhotoClick")
                fragment.routing.navigateToPreview(savedLocation)
            } else if (itemId == R.id.menu_saved_edit_photo) {
                Analytics.logEvent("SavedEditPhotoClick")
                // Runs in the fragment's own lifecycle scope, not its view's, so it can outlive a
                // destroyed view.
                fragment.lifecycleScope.launch { fragment.exportPhoto(savedLocation) }
            } else if (itemId == R.id.menu_saved_share_photo) {
                Analytics.logEvent("SavedSharePhotoClick")
                // Sharing a photo only selects the location in the view model; the share itself is
                // not started here.
                fragment.viewModel.selectLocation(savedLocation)
            } else if (itemId == R.id.menu_saved_share_coordinate) {
                Analytics.logEvent("SavedShareLocationClick")
                MiscHelpers.startActivityFromFragment(
                    fragment,
                    fragment.shareIntents.createTextIntent(savedLocation),
                )
            } else if (itemId == R.id.map_navigate_with_compass) {
                Analytics.logEvent("SavedNavigateWithCompassClick")
                fragment.routing.navigateToTargetLatLng(savedLocation.coordinate.latLng)
            } else if (itemId == R.id.menu_saved_open_in_terrain_radar) {
                Analytics.logEvent("SavedTerrainRadarClick")
                fragment.routing.navigateToLatLng(savedLocation.coordinate.latLng)
            } else if (itemId == R.id.menu_saved_export) {
                Analytics.logEvent("SavedExportLocationClick")
                // Same billing gate as the map menu, read through the fragment's flexibleOperator.
                if (fragment.flexibleOperator.isSdkEnabled()) {
                    fragment.routing.showExportTypePickerDialog(listOf(savedLocation))
                } else {
                    fragment.routing.navigateToDefault()
                }
            } else if (itemId == R.id.menu_saved_set_notification) {
                Analytics.logEvent("SavedSetNotificationClick")
                // Same geofence check as the map menu, with the permission step taken through
                // handleLocationPermission.
                if (fragment.geofenceManager.hasGeofence(savedLocation.id)) {
                    fragment.lifecycleScope.launch {
                        fragment.handleLocationPermission(savedLocation)
                    }
                } else {
                    fragment.routing.navigateToDefault()
                }
            }
            Unit
        }
        // GPX document builder: target is the record list, extra the exporter, and p1 the root
        // element to fill.
        7 -> {
            val records = target as List<LocationRecord>
            val exporter = extra as LocationExporter
            val root = p1 as Element
            // Namespace, version and creator are set before any child is appended, so the root
            // carries them whatever the record count.
            root.setAttr("xmlns", "http://www.topografix.com/GPX/1/1")
            root.setAttr("version", "1.1")
            root.setAttr("creator", "author@mail.example")
            // Metadata comes first; with three records the root then holds metadata followed by
            // three wpt children in list order.
            root.appendElement("metadata", SwitchedLambda(25, exporter))
            for (record in records) {
                // Each waypoint gets its own kind-8 instance carrying the record, which fills the
                // new element when appendElement invokes it.
                root.appendElement("wpt", ActionLambda(record, 8, exporter))
            }
            Unit
        }
        // Fills one wpt element from a single record and the shared exporter.
        8 -> {
            val record = target as LocationRecord
            val exporter = extra as LocationExporter
            val element = p1 as Element
            // A null altitude leaves out the ele child; otherwise it is written as a Double
            // string, so 12 becomes "12.0".
            record.altitude?.let { element.appendTextElement("ele", it.toDouble().toString()) }
            val backend = exporter.backend as MeasureBuffer
            record.timestamp?.let { element.appendTextElement("time", it.toString()) }
            // A missing name is written as "-" so the name child is always present.
            element.appendTextElement("name", record.name ?: "-")
            // The description is built from a saved-location copy under a fresh random id, so each
            // call uses a new id.
            val description = exporter.fileStore.storage.createLocationShare(
                LocationConverter.toSavedLocation(record, UUID.randomUUID().toString()),
            )
            // The text is passed through MeasureBuffer.sanitize before it goes into desc.
            element.appendTextElement("desc", MeasureBuffer.sanitize(description.description))
            element.appendTextElement("src", "Android phone")
            // Coordinates are set as attributes last, after all child text elements.
            element.setAttr("lat", record.latitude.toString())
            element.setAttr("lon", record.longitude.toString())
            Unit
        }
        // Builds a text-message body for a coordinate and stores it in the given Intent.
        9 -> {
            val sharer = target as ShareIntents
            val coordinate = extra as Coordinate
            val intent = p1 as Intent
            // Util wraps the sharer's local storage and is used below only to format the provider
            // name.
            val context = Util(sharer.localStorage)
            val location = coordinate.latLng
            // Formatted in decimal degrees, the DD system, so latitude and longitude appear as
            // separate strings.
            val coordinates = CoordinateSystem.DD.format(location)
            val builder = StringBuilder()
            // The cast throws if the storage context is not a Context, before any text is built.
            val resources = sharer.storage.context as Context
            // Layout: a titled block with latitude, longitude and a maps URL, a blank line, read
            // date and provider, a blank line, then the stored rescue message, or nothing if that
            // preference is null.
            val body = builder
                .append(resources.getString(R.string.share_coordinate))
                .append(":\n")
                .append(resources.getString(R.string.latitude))
                .append(": ")
                .append(coordinates.latitude)
                .append("\n")
                .append(resources.getString(R.string.longitude))
                .append(": ")
                .append(coordinates.longitude)
                .append("\n")
                .append(AppSessionManager.buildMapsUrl(location))
                .append("\n\n")
                .append(resources.getString(R.string.read_date))
                .append(": ")
                .append(Util.formatDate(coordinate.readDate))
                .append("\n")
                .append(resources.getString(R.string.provider))
                .append(": ")
                .append(context.formatProvider(coordinate.provider))
                .append("\n\n")
                .append(sharer.localStorage.getPreferenceValue(R.string.rescue_message) ?: "")
                .toString()
            // The body goes in under the "sms_body" extra, which SMS apps read as the message
            // text.
            intent.putExtra("sms_body", body)
            Unit
        }
        else -> {
            // Fallback for every other kind: target is the URL string and extra a callback that
            // takes the finished intent.
            val url = target as String
            val callback = extra as (Any?) -> Any?
            val intent = p1 as Intent
            // The action and data are set on the caller's intent before the callback sees it, so
            // the callback receives a ready view intent.
            intent.setAction("android.intent.action.VIEW")
            intent.setData(Uri.parse(url))
            // The callback's own return value is dropped; this branch still returns Unit.
            callback.invoke(intent)
            Unit
        }
    }
}
