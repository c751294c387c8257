/*
 * Forwards slider movement to the view model: mode 0 sets the distance range from the value, and
 * other modes set the orientation.
 */
package app.elevation

import com.quanoria.android.apps.terrain.radar.lib.android.ui.elevation.ElevationFragment
import com.google.android.material.slider.Slider
import slider.SliderChangeListener

class ElevationSliderListener(val fragment: ElevationFragment, val mode: Int) : SliderChangeListener<Slider> {
    /**
     * The orientation is the truncated value plus 180 wrapped with % 360, so 200 becomes 20.
     * ElevationLabelFormatter uses the same shift, so the label shows the orientation that gets
     * set.
     */
    override fun onValueChange(slider: Slider, value: Float) {
        when (mode) {
            0 -> fragment.viewModel.setDistanceRange(value)
            // the slider value is shifted by 180 degrees
            else -> fragment.viewModel.setOrientation((value.toInt() + 180) % 360)
        }
    }
}
