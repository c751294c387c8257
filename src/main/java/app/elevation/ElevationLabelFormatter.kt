/*
 * Turns a slider value into its label text: mode 0 formats it as a distance, and any other mode
 * formats it as a bearing.
 */
package app.elevation

import com.quanoria.android.apps.terrain.radar.lib.android.ui.elevation.ElevationFragment
import slider.SliderLabelFormatter

class ElevationLabelFormatter(val fragment: ElevationFragment, val mode: Int) : SliderLabelFormatter {
    /**
     * A bearing value is truncated, shifted by 180 and wrapped with % 360, so slider 270 is
     * labelled as 90; ElevationSliderListener applies the same shift.
     */
    override fun format(value: Float): String = when (mode) {
        0 -> fragment.viewModel.formatDistance(value)
        else -> fragment.viewModel.formatBearing((value.toInt() + 180) % 360)
    }
}
