package app.quanovo

import android.view.View
import app.dialogs.ActionLambda
import app.location2.BaseLocationData
import app.location2.LocationItem
import app.mapping.RoutingMapper
import app.ui.util.MiscHelpers
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded
import com.melralor.gps.coordinates.lite.R
import app.location4.NoPhoto
import app.location4.SavedLocationData
import com.melralor.gps.coordinates.lite.ui.saved.SavedFragment

suspend fun SavedFragment.onItemClick(listItem: LocationItem, anchorView: View) {
    // Ad placeholders, and items missing either level of location data, are ignored.
    if (listItem !is BaseLocationData) return
    val locationData = listItem.locationData ?: return
    val dataLocation = locationData.locationData ?: return
    // The cast assumes every saved-list entry is built from SavedLocationData and throws
    // otherwise.
    val dataItem = dataLocation.source as SavedLocationData
    billingManager.showInterstitialAdIfNeeded()

    // Check available options
    // The listed items are taken out: the photo items whose photo the place lacks (show and share
    // use the photo with the text, edit the clear photo).
    val adjustedMenu = buildList {
        if (RoutingMapper.isBlank(dataItem.photoPath)) {
            add(R.id.menu_saved_show_photo)
            add(R.id.menu_saved_share_photo)
        }
        if (RoutingMapper.isBlank(dataItem.clearPhotoPath)) {
            add(R.id.menu_saved_edit_photo)
        }
    }

    val photoData = dataLocation.locationPhoto
    if (anchorView.id == R.id.locationPhoto) {
        // With no photo, tapping the thumbnail opens the camera and style picker without a file.
        if (photoData != NoPhoto) {
            routing.navigateToPreview(dataItem)
        } else {
            routing.navigateToDynamicData(dataItem, null)
        }
    }
    if (anchorView.id == R.id.more) {
        MiscHelpers.showPopupMenu(anchorView, R.menu.saved_item_menu, adjustedMenu) { ActionLambda(this, 3, dataItem)(it) }
    }
}
