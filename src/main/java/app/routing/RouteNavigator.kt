package app.routing

import com.melralor.gps.coordinates.lite.R
import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.NavHostFragment
import app.photo.dialog.BundleArgsCallback
import app.core4.AppSessionManager
import app.core4.FragmentStore
import app.dialog.action.BaseDialogFragment
import app.dialog.action.DialogAction
import app.location.LatLng2
import app.connectivity.LocationFragment
import app.location4.DrawResultWithLocation
import app.location4.LocationData2
import app.location4.LocationDataParams
import app.location4.SavedLocationData
import app.data.PreviewData
import app.location4.SavedLocationDataCompat
import app.ads.AdsUtils
import app.ui.recommendations.ActionDispatcher
import app.ui.util.MiscHelpers
import app.dialogs.CoordinateDialog
import app.dialogs.OptionsDialog
import app.dialogs.RadiusInputDialog
import app.dialogs.SortChoiceDialog
import dialogs.LocationUtils
import app.files.AppSettings
import app.location.reader.LocationReaderManager
import app.camera.PhotoCaptureMode
import app.core.SharedHelper
import app.location4.LocationMode
import drawable.DynamicData
import drawable.DynamicDataBundle
import app.dialog.setDialogResultListener
import app.draw.PhotoResult
import java.io.File

import app.ui.util.DialogHelper

class RouteNavigator(
    val fragment: Fragment,
    val context: Context,
    val routeFactory: AppSessionManager,
    val localStorage: AppSettings,
    val locationConverter: FragmentStore,
    val dialogHelper: LocationReaderManager,
) {

    // Navigates to the destination and reports a failure to the user instead of throwing.
    fun navigate(domain: Int, bundle: Bundle?) {
        // Any throwable from finding the controller or navigating, such as a fragment outside a
        // NavHostFragment or an unknown destination, is shown as an error and no navigation
        // happens.
        runCatching {
            NavHostFragment.findNavController(fragment).navigate(domain, bundle, null)
        }.exceptionOrNull()?.let { error ->
            MiscHelpers.showErrorMessageFragment(fragment, context.getString(2132018413), error)
        }
    }

    fun navigateToDefault() =
        navigate(R.id.action_view, bundleOf())

    fun navigateToTargetLatLng(latLng: LatLng2?) =
        navigate(R.id.action_route, bundleOf("targetLatLng" to latLng))

    fun openPurchase() =
        navigate(R.id.premiumFragment, bundleOf())

    fun showGpsConnectionGuideDialog() {
        showFragment<LocationFragment>(fragment, "GpsConnectionGuideDialog", args = bundleOf())
    }

    /** The typed coordinates of the LatLngDialog (BundleActionDispatcher kind 4). */
    fun setDismissHandler(handler: (Any?) -> Unit) =
        DialogHelper.registerBundleResultListener(fragment, "LatLngDialog", BundleArgsCallback(BundleActionDispatcher(4, handler)))

    /** The Bluetooth device chosen in "BluetoothDevicesNamesDialog" becomes the Bluetooth reader's device. */
    fun setBluetoothDevicesNamesResultListener(listener: () -> Unit) =
        DialogHelper.registerBundleResultListener(fragment, "BluetoothDevicesNamesDialog") { _, bundle ->
            bundle.getString("selectedValue")?.let {
                localStorage.preferences.edit().putString(context.getString(R.string.settings_bluetooth_address), it).commit()
                listener()
            }
        }

    /** The zoom confirmed in "MapZoomDialog" becomes the default map zoom. */
    fun setMapZoomResultListener(listener: () -> Unit) =
        // The zoom dialog is shown beside the fragment (PreferenceClickHandler), so its result
        // comes through the parent fragment manager.
        fragment.parentFragmentManager.setFragmentResultListener("MapZoomDialog", fragment) { _, bundle ->
            @Suppress("DEPRECATION")
            if (bundle.getParcelable<DialogAction>("baseDialogAction") == DialogAction.PositiveAction) {
                localStorage.preferences.edit().putFloat(context.getString(R.string.settings_default_map_zoom), bundle.getFloat("zoom")).commit()
                listener()
            }
        }

    fun showLatLngDialog() {
        showFragment<CoordinateDialog>(fragment, "LatLngDialog", args = bundleOf())
    }

    fun showRadiusDialog(savedLocation: SavedLocationData) {
        val bundle = bundleOf("routing_data" to savedLocation)
        val currentRadius = savedLocation.notificationRadius
        showFragment<RadiusInputDialog>(fragment, "RadiusDialog", bundleOf("radius" to currentRadius, "additionalArgs" to bundle))
    }

    fun navigateToLatLng(latLng: LatLng2?) =
        navigate(R.id.action_home, bundleOf("latLng" to latLng))

    /** The saved list's sort order; the dialog starts on the stored one. */
    fun showSortDialog() {
        showFragment<SortChoiceDialog>(fragment, "SortDialog", bundleOf("currentSelection" to localStorage.sortType().ordinal))
    }

    fun showDeleteAllConfirmationDialog() =
        LocationUtils.showDialog(0, null, "DeleteAllConfirmDialog", context.getString(R.string.saved_delete_all),
            context.getString(R.string.saved_delete_all_message), context.getString(R.string.saved_delete),
            context.getString(R.string.cancel), fragment)

    /** The saved place whose delete (DeleteConfirmDialog) was confirmed (BundleActionDispatcher kind 0). */
    fun onOptionsResult(handler: (Any?) -> Unit) =
        DialogHelper.registerBundleResultListener(fragment, "DeleteConfirmDialog", BundleArgsCallback(BundleActionDispatcher(0, handler)))

    fun showDeleteRouteDialog(savedLocation: SavedLocationData) {
        val deleteLabel = context.getString(2132018148)
        val deleteMessage = context.getString(2132017369)
        val cancelLabel = context.getString(2132017508)
        // The saved location goes into the dialog arguments under routing_data, the key every
        // dialog in this class uses for its subject.
        LocationUtils.showDialog(68, bundleOf("routing_data" to savedLocation), "DeleteConfirmDialog", null, deleteMessage, deleteLabel, cancelLabel, fragment)
    }

    /**
     * The name and tags typed for a place (NameTagsDialog, shown in the parent fragment manager),
     * with the place's other values (ActionDispatcher kind 1, RoutingResultHandler mode 0).
     */
    fun onActionResult(handler: (Any?, Any?) -> Any?) =
        fragment.parentFragmentManager.setFragmentResultListener("NameTagsDialog", fragment.viewLifecycleOwner) { key, bundle ->
            BundleArgsCallback { action, result ->
                ActionDispatcher(1, RoutingResultHandler({ location, params -> handler(location, params) }, 0))(action, result)
            }(key, bundle)
        }

    /**
     * The name and tags typed for a drawn photo's place (NameTagsPhotoDialog, shown in the parent
     * fragment manager), with the photo (ActionDispatcher kind 1, RoutingResultHandler mode 1).
     */
    fun setOnNameTagsPhotoDialog(handler: (DrawResultWithLocation, LocationDataParams) -> Unit) =
        fragment.parentFragmentManager.setFragmentResultListener("NameTagsPhotoDialog", fragment) { key, bundle ->
            BundleArgsCallback { action, result ->
                ActionDispatcher(1, RoutingResultHandler({ drawResult, params -> handler(drawResult as DrawResultWithLocation, params) }, 1))(action, result)
            }(key, bundle)
        }

    fun showNameTagsDialog(locationData: LocationData2) {
        // Only a SavedLocationData has a name and tags; any other location opens the dialog with
        // both null.
        val savedLocation = locationData as? SavedLocationData
        val currentName = savedLocation?.name
        val currentTags = savedLocation?.tags
        val additionalArgs = bundleOf("routing_data" to locationData)
        AdsUtils.showNameTags(fragment, "NameTagsDialog", currentName, currentTags, additionalArgs)
    }

    /**
     * The places and the format index picked in "ExportTypePickerDialog": a picked entry comes
     * back as ButtonAction(index), with the places in the dialog's additionalArgs.
     */
    fun onImportExportResult(handler: (Any?, Any?) -> Any?) =
        DialogHelper.registerBundleResultListener(fragment, "ExportTypePickerDialog", BundleArgsCallback { action, bundle ->
            val locations = bundle.getBundle("additionalArgs")?.get("routing_data")
            if (action is DialogAction.ButtonAction && locations != null) handler(locations, action.kind)
        })

    fun showExportTypePickerDialog(locations: List<LocationData2>) {
        val title = context.getString(2132017590)
        // The extra two entries appear only for more than one location; zero or one location gets
        // just the five fixed formats.
        val multiple = locations.size > 1
        val exportContext = context
        // Order is fixed, so the first five positions mean the same thing whether or not the extra
        // entries follow.
        val modes = buildList {
            add("GPX (" + exportContext.getString(2132018079) + ")")
            add("KML (" + exportContext.getString(2132018079) + ")")
            add("KMZ (" + exportContext.getString(2132018079) + ")")
            add("CSV (" + exportContext.getString(2132018079) + ")")
            add("MYGPS")
            if (multiple) {
                add(exportContext.getString(2132018078))
                add(exportContext.getString(2132018484))
            }
        }
        val bundle = bundleOf("routing_data" to locations)
        // The entries are copied into an ArrayList so the bundle holds a Serializable list type
        // that bundleOf accepts.
        showFragment<OptionsDialog>(
            fragment,
            "ExportTypePickerDialog",
            bundleOf("title" to title, "items" to ArrayList(modes), "additionalArgs" to bundle),
        )
    }

    /** Asks before the places read from a file are saved (BundleActionDispatcher kind 1 gets them back). */
    fun showImportConfirmDialog(items: List<SavedLocationDataCompat>) =
        LocationUtils.showDialog(0, bundleOf("routing_data" to ArrayList(items)), "ImportConfirmDialog",
            // Only the places that will be saved are counted, not the rows that could not be read.
            context.getString(R.string.saved_import),
            context.getString(R.string.import_confirm_message, items.count { it.savedLocationData != null }),
            context.getString(R.string.saved_import), context.getString(R.string.cancel), fragment)

    /**
     * The radius set in "RadiusDialog" for a place (null when switched off), with the place's other
     * values; a cancelled dialog gives nothing.
     */
    fun onClearResult(handler: (Any?, Any?) -> Any?) =
        DialogHelper.registerBundleResultListener(fragment, "RadiusDialog", BundleArgsCallback { action, bundle ->
            val location = bundle.getBundle("additionalArgs")?.get("routing_data") as? SavedLocationData
            if (action == DialogAction.PositiveAction && location != null) {
                handler(location, LocationDataParams(location.name, location.tags, location.clearPhotoPath.local,
                    location.photoPath.local, bundle.get("radius") as? Double))
            }
        })

    fun navigateToDynamicData(locationData: LocationData2, selectedType: File?) {
        // Every mode other than ALL is sent as single.
        val type = if (locationData.locationMode == LocationMode.ALL) "all" else "single"
        val items = SharedHelper(context, locationConverter).getDisplayItems(locationData)
        // A missing or non-numeric stored value makes toIntOrNull return null, so it also selects
        // the in-app camera.
        val cameraValue = localStorage.getPreferenceValue(R.string.settings_image_capture_mode)
        // A stored value of 0 selects the system camera, anything else the in-app one.
        val cameraSource = if (cameraValue?.toIntOrNull() == 0) PhotoCaptureMode.SystemCamera else PhotoCaptureMode.InsideTheApp
        val additionalArgs = bundleOf("routing_data" to locationData)
        val dynamicData = items.map { DynamicData(it.key, it.value, it.label) }
        val dataBundle = DynamicDataBundle(type, cameraSource, dynamicData)
        navigate(
            R.id.StylePreviewFragment,
            bundleOf("dynamicDataBundle" to dataBundle, "additionalArgs" to additionalArgs, "selectedFile" to selectedType),
        )
    }

    /**
     * The photo and style picked on the style picker (sent as "StylePreviewFragment" where the
     * screens stand), with the place the photo was taken for.
     */
    fun onPickerResult(handler: (Any?, Any?) -> Any?) =
        setDialogResultListener(fragment, "StylePreviewFragment") { _, bundle ->
            handler(PhotoResult(File(requireNotNull(bundle.getString("filePath"))), bundle.getLong("styleId")),
                bundle.getBundle("additionalArgs")?.get("routing_data"))
        }

    // Shows the dialog of type T under the tag, reusing an instance the fragment manager already holds.
    fun navigateToPreview(locationData: SavedLocationData) {
        val mediaSource = locationConverter.toMediaSource(locationData.photoPath)
        val mediaSource2 = locationConverter.toMediaSource(locationData.clearPhotoPath)
        val preferenceValue = locationData.id
        val previewCallbackInvoker = PreviewData(preferenceValue, mediaSource, mediaSource2)
        navigate(2131362456, bundleOf("selectedPreviewIndex" to previewCallbackInvoker))
    }

    private inline fun <reified T : BaseDialogFragment> showFragment(fragment: Fragment, tag: String, args: Bundle): T? {
        // childFragmentManager throws before the fragment is attached, so an unattached fragment
        // gets null and no dialog.
        if (!fragment.isAdded) {
            return null
        }
        val fragmentManager = fragment.childFragmentManager
        // viewLifecycleOwner throws while the fragment has no view; the fragment itself is the
        // owner then.
        val owner: LifecycleOwner = runCatching { fragment.viewLifecycleOwner }.getOrDefault(fragment)
        // A fragment of another type under the same tag makes this cast throw.
        val existing = fragmentManager.findFragmentByTag(tag) as T?
        if (existing != null) {
            // The existing instance keeps its old arguments; args are not applied when reusing it.
            existing.show(fragmentManager, owner, tag)
            return existing
        }
        // T needs a no-argument constructor that reflection can call, or newInstance throws.
        return T::class.java.getDeclaredConstructor().newInstance().apply {
            arguments = args
            show(fragmentManager, owner, tag)
        }
    }
}
