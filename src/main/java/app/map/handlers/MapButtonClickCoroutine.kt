/*
 * Dispatches taps on the map screen's buttons by view id. Each call first lets the data store show
 * an interstitial ad if needed. Most buttons then log an analytics event and act: zooming through
 * the map manager, toggling the map layer or clearing filters in the view model, opening dialogs
 * or navigating through routing, or opening a popup menu whose selection goes to ActionLambda with
 * the shown place. Branches that depend on the shown place read a snapshot of the view model's UI
 * state at the moment of the tap.
 */
package app.map.handlers

import androidx.core.os.bundleOf
import app.analytics.Analytics
import app.core.isMissing
import app.dialogs.ActionLambda
import app.input.showTextInputDialog
import app.location4.MapType
import app.location4.NewLocationData
import app.location4.SavedLocationData
import app.ui.util.MiscHelpers.showPopupMenu
import app.ui.util.showErrorMessage
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.map.MapFragment

internal suspend fun MapFragment.handleMapButtonClick(buttonId: Int) {
    // Runs before the when, so the ad check comes first for every button, including ids that match
    // no branch.
    dataStore.showInterstitialAdIfNeeded()
    when (buttonId) {
        R.id.mapHelpButton -> {
            Analytics.logEvent("MapHelpClick")
            showTutorial().onFailure {
                showErrorMessage(getString(R.string.tutorial_error), it)
            }
        }
        R.id.zoomSelectedLocation -> {
            Analytics.logEvent("ZoomSelectedLocationClick")
            val manager = mapManager
            // Does nothing when no place is selected or the place has no coordinates.
            manager.selectedLocation?.coordinate?.latLng?.let { manager.zoom(it, true) }
        }
        R.id.clearFilter -> {
            Analytics.logEvent("MapClearFiltersClick")
            viewModel.clearFavorites()
        }
        R.id.expandContent -> {
            Analytics.logEvent("ExpandMapClick")
            viewModel.toggleMapLayer()
        }
        R.id.zoomSearchedLocationButton, R.id.detailAddressEdit -> {
            Analytics.logEvent("SearchByAddressClick")
            val router = routing
            val context = router.context
            val title = context.getString(R.string.address_dialog_title)
            val message = context.getString(R.string.address_dialog_message)
            val positiveText = context.getString(R.string.search)
            // Opens a text dialog tagged AddressDialog from the router's fragment, with no initial
            // text.
            showTextInputDialog(
                router.fragment,
                "AddressDialog",
                title,
                message,
                null,
                positiveButton = positiveText
            )
        }
        R.id.latLngSearchButton -> {
            Analytics.logEvent("SearchByLatLngClick")
            routing.showLatLngDialog()
        }
        R.id.floatingButton -> {
            // A snapshot of the current UI state; when no place is shown, the tap does nothing.
            val state = viewModel.getUiState().value
            when (val location = state.locationData) {
                is SavedLocationData -> {
                    val items = buildList {
                        // The listed items are taken out of the menu: directions and sharing
                        // when the place has an address, the photo when it has none.
                        if (!isMissing(location.address)) {
                            add(R.id.menu_map_navigate_to_coordinate)
                            add(R.id.menu_map_share_coordinate_saved)
                        }
                        if (isMissing(location.clearPhotoPath)) add(R.id.menu_map_show_photo)
                        if (isMissing(location.clearPhotoPath)) add(R.id.menu_map_edit_photo)
                    }
                    // Saved places open the saved menu and pass index 2 to ActionLambda; new
                    // places open the current menu with an empty list and pass index 1.
                    showPopupMenu(
                        binding.moreButton,
                        R.menu.saved,
                        items
                    ) { ActionLambda(this, 2, location)(it) }
                }
                is NewLocationData -> showPopupMenu(
                    binding.moreButton,
                    R.menu.current,
                    emptyList()
                ) { ActionLambda(this, 1, location)(it) }
                null -> Unit
            }
        }
        R.id.zoomCurrentLocationButton -> {
            Analytics.logEvent("ZoomCurrentLocationClick")
            val manager = mapManager
            // Does nothing until a current location is known.
            manager.currentLocation?.let { manager.zoom(it, true) }
        }
        R.id.actionButton -> {
            Analytics.logEvent("MapTypeClick")
            val manager = mapManager
            // When the map is not ready, the type stays as it is, but the icon below is still
            // refreshed.
            if (manager.isMapReady()) {
                // Each tap moves one step along Normal, Satellite, Terrain, Hybrid and back to
                // Normal; for example, from Terrain the new type is Hybrid, which is stored as
                // HYBRID and sent to the map as 4.
                val newType = when (manager.mapType) {
                    MapType.Normal -> MapType.Satellite
                    MapType.Satellite -> MapType.Terrain
                    MapType.Terrain -> MapType.Hybrid
                    MapType.Hybrid -> MapType.Normal
                }
                manager.mapType = newType
                val settings = manager.settings
                // The new type is saved in preferences under the key from map_type_saved; apply
                // writes to disk asynchronously.
                val editor = settings.preferences.edit()
                editor.putString(
                    settings.context.getString(R.string.map_type_saved),
                    when (newType) {
                        MapType.Normal -> "NORMAL"
                        MapType.Satellite -> "SATELLITE"
                        MapType.Terrain -> "TERRAIN"
                        MapType.Hybrid -> "HYBRID"
                    }
                )
                editor.apply()
                // Map type ids as the map view expects them
                manager.requireMap().mapType = when (manager.mapType) {
                    MapType.Normal -> 1
                    MapType.Satellite -> 2
                    MapType.Terrain -> 3
                    MapType.Hybrid -> 4
                }
            }
            binding.actionButton.setImageResource(mapManager.mapTypeIcon())
        }
        R.id.allLocationButton -> {
            Analytics.logEvent("ZoomAllLocationsClick")
            mapManager.zoomToAll(true)
        }
        // Back leaves the screen; the panel's close buttons collapse the details as the layer
        // switch does.
        R.id.backButton -> activity?.onBackPressedDispatcher?.onBackPressed()
        R.id.closeButton, R.id.detailFooterSavedEditClose -> {
            // Only turns the layer on: when it is already enabled, repeated taps leave it as it
            // is.
            if (!viewModel.getMapLayerEnabled().value) viewModel.toggleMapLayer()
        }
        // The shown place's name and tags: rename a saved place, save a new one.
        R.id.detailFooterSavedEdit -> when (val location = viewModel.getUiState().value.locationData) {
            is SavedLocationData -> ActionLambda(this, 2, location)(R.id.menu_map_rename)
            is NewLocationData -> ActionLambda(this, 1, location)(R.id.menu_map_save)
            null -> Unit
        }
        R.id.filterButton -> {
            Analytics.logEvent("MapOpenFilters")
            // Navigates to navToLocationDialog with an empty argument bundle.
            routing.navigate(
                R.id.navToLocationDialog,
                bundleOf()
            )
        }
    }
}
