/*
 * Applies slider values by kind: 0 zooms MapDialog's map to the value, and any other kind edits
 * the selected texts of a StyleEditorFragment; target must match its kind or the cast throws.
 */
package app.dialogs

import androidx.fragment.app.Fragment
import com.quanoria.android.apps.text.photo.lib.android.ui.editor.StyleEditorFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.material.slider.Slider

class SliderListener(val kind: Int, val target: Fragment) : Slider.OnChangeListener {
    override fun onValueChange(slider: Slider, position: Float, fromUser: Boolean) {
        when (kind) {
            0 -> (target as MapDialog).googleMap?.moveCamera(CameraUpdateFactory.zoomTo(position))
            else -> (target as StyleEditorFragment).apply {
                // Selected index 2 sets rotation to value/180 and index 0 sets text size to
                // value/100, so 150 gives 1.5; other indexes change nothing.
                when (viewModel.selectedIndexState.value) {
                    2 -> drawableView.applyToSelectedTexts { activeMetrics.rotation = (position / 180.0).toFloat() }
                    0 -> drawableView.applyToSelectedTexts { activeMetrics.textSize = (position / 100.0).toFloat() }
                }
            }
        }
    }
}
