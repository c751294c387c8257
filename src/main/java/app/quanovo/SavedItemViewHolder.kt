/*
 * Shows one saved location in a list row through data binding, with the overflow button and the
 * image as the clickable views. bind needs a BaseLocationData: it sets the inner location data on
 * the binding, loads its photo into the image, and attaches long-click listeners to the text
 * fields.
 */
package app.quanovo

import android.view.View
import androidx.fragment.app.Fragment
import app.ui.list.BaseViewHolder
import app.files.AppSettings
import app.location2.BaseLocationData
import app.ui.SavedItemBinding
import app.ui.SavedItemDetailBinding
import app.ui.util.loadImageIntoView
import app.ui.util.MiscHelpers

class SavedItemViewHolder(
    private val fragment: Fragment,
    private val localStorage: AppSettings,
    private val binding: SavedItemBinding
) : BaseViewHolder(binding.root) {
    override fun getClickableViews(): Array<View> = arrayOf(binding.overflowButton, binding.savedItemImage)

    override fun bind(data: Any) {
        // Requires a BaseLocationData; any other LocationItem throws ClassCastException here.
        val locationData = (data as BaseLocationData).locationData
        // Throws ClassCastException unless the binding object also implements
        // SavedItemDetailBinding.
        val savedItemDetailBinding = binding as SavedItemDetailBinding
        val savedImageView = binding.savedItemImage
        savedItemDetailBinding.setLocationData(locationData)
        savedImageView.loadImageIntoView(locationData.locationData.locationPhoto) { }
        // The title and subtitle get the keep-screen-on setting as the third argument, while the
        // detail fields below always get false.
        MiscHelpers.setLongClickListeners(fragment, listOf(binding.titleText,  binding.subtitleText), localStorage.isKeepScreenOn())
        MiscHelpers.setLongClickListeners(fragment, listOf(binding.coordinatesText, binding.altitudeText, binding.speedText, binding.bearingText,
            binding.accuracyText, binding.dateText, binding.notesText), false)
        // Applies pending binding changes at once, so the row shows this item's data before it is
        // drawn rather than a frame later.
        binding.executePendingBindings()
    }
}
