package app.map.handlers

import app.analytics.Analytics
import app.analytics.logEvent
import app.args.emptyArguments
import app.core.isMissing
import app.dialogs.ActionLambda
import app.input.showTextInputDialog
import app.locations.CurrentLocationData
import app.locations.MapType
import app.location4.SavedLocationData
import app.ui.util.resolveString
import app.ui.util.showErrorMessage
import app.ui.util.showPopupMenu
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.map.MapFragment

private suspend fun MapFragment.handleMapButtonClick(buttonId: Int) {
    // The interstitial check runs before every id, including ids that no branch matches.
    advertViewer.showInterstitialAdIfNeeded()
    when (buttonId) {
        R.id.mapHelpButton -> {
            Analytics.logEvent("MapHelpClick")
            showTutorial().onFailure {
                showErrorMessage(resolveString(R.string.tutorial_error, this), it)
            }
        }
        R.id.zoomSelectedLocation -> {
            Analytics.logEvent("ZoomSelectedLocationClick")
            val manager = mapManager
            // Without a selected location that has a position, the click does nothing beyond the
            // log.
            manager.selectedLocation?.position?.latLng?.let { manager.zoom(it, true) }
        }
        R.id.clearFilter -> {
            Analytics.logEvent("MapClearFiltersClick")
            viewModel.clearFilters()
        }
        R.id.expandContent -> {
            Analytics.logEvent("ExpandMapClick")
            viewModel.expandMap()
        }
        R.id.zoomSearchedLocationButton -> {
            Analytics.logEvent("SearchByAddressClick")
            val router = routing
            val context = router.context
            val title = context.getString(R.string.address_dialog_title)
            val message = context.getString(R.string.address_dialog_message)
            val positiveText = context.getString(R.string.search)
            showTextInputDialog(
                router.fragmentManager,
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
            // This button logs no analytics event. A location that is neither saved nor current
            // shows no menu.
            val state = viewModel.uiState.value
            when (val location = state.locationData.location) {
                is SavedLocationData -> {
                    val items = buildList {
                        // Directions and sharing are offered only with an address, and the
                        // attachment only with a photo path.
                        if (!isMissing(location.address)) {
                            add(R.id.getDirections)
                            add(R.id.shareLocation)
                        }
                        if (!isMissing(location.clearPhotoPath)) add(R.id.viewUserAttachment)
                    }
                    showPopupMenu(
                        binding.moreButton,
                        R.menu.saved,
                        items,
                        ActionLambda(this, 2, location)
                    )
                }
                is CurrentLocationData -> showPopupMenu(
                    binding.moreButton,
                    R.menu.current,
                    emptyList(),
                    ActionLambda(this, 1, location)
                )
            }
        }
        R.id.zoomCurrentLocationButton -> {
            Analytics.logEvent("ZoomCurrentLocationClick")
            val manager = mapManager
            manager.currentLocation.locationData.coordinate?.let { manager.zoom(it.point.latLng, true) }
        }
        R.id.actionButton -> {
            Analytics.logEvent("MapTypeClick")
            val manager = mapManager
            // Before the map is ready, the type stays unchanged, but the icon below is still
            // refreshed.
            if (manager.isMapReady()) {
                // The type cycles Normal, Satellite, Terrain, Hybrid, then back to Normal.
                val newType = when (manager.mapType) {
                    MapType.Normal -> MapType.Satellite
                    MapType.Satellite -> MapType.Terrain
                    MapType.Terrain -> MapType.Hybrid
                    MapType.Hybrid -> MapType.Normal
                }
                manager.mapType = newType
                val settings = manager.settings
                // The new type is saved by name under the map type key. apply() writes in the
                // background without blocking.
                val editor = settings.preferences.edit()
                editor.putString(
                    settings.context.getString(R.string.map_type_key),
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
            // The icon is read after the change, so it matches the current type.
            binding.actionButton.setImageResource(mapManager.mapTypeIcon())
        }
        R.id.allLocationButton -> {
            Analytics.logEvent("ZoomAllLocationsClick")
            mapManager.zoomToAll(true)
        }
        R.id.filterButton -> {
            Analytics.logEvent("MapOpenFilters")
            routing.navigate(
                R.id.navToLocationDialog,
                emptyArguments()
            )
        }
    }
}
