package app.quanovo

import android.view.View
import androidx.fragment.app.Fragment
import app.adapter.BaseViewHolder
import app.files.AppSettings
import app.location2.LocationItem
import app.location2.SavedLocationItem
import app.preview.SwitchFunction
import app.ui.SavedItemBinding
import app.ui.SavedItemDetailBinding
import app.ui.util.loadImageIntoView
import app.ui.util.setLongClickListeners

/**
 * Binds one saved-location row and wires long-click handlers on its text fields.
 */
class SavedItemViewHolder(
    private val fragment: Fragment,
    private val localStorage: AppSettings,
    private val binding: SavedItemBinding
) : BaseViewHolder<LocationItem>(binding.root) {
    override val touchTargets: Array<View>
        get() = arrayOf(binding.overflowButton, binding.savedItemImage)

    override fun bind(data: LocationItem) {
        // Requires a SavedLocationItem; any other LocationItem throws ClassCastException here.
        val locationData = (data as SavedLocationItem).locationData
        // The row binding must also be a SavedItemDetailBinding, or this cast throws.
        val savedItemDetailBinding = binding as SavedItemDetailBinding
        val savedImageView = binding.savedItemImage
        savedItemDetailBinding.setLocationData(locationData)
        loadImageIntoView(savedImageView, locationData.locationData.photo, SwitchFunction(2))
        // Only title and subtitle follow the keep-screen-on setting; the detail fields always pass
        // false.
        setLongClickListeners(fragment, listOf(binding.titleText,  binding.subtitleText), localStorage.isKeepScreenOn)
        setLongClickListeners(fragment, listOf(binding.coordinatesText, binding.altitudeText, binding.speedText, binding.bearingText,
            binding.accuracyText, binding.dateText, binding.notesText), false)
        // Applies the bound values now, before the row is drawn.
        binding.executePendingBindings()
    }
}
