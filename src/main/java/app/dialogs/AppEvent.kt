package app.dialogs

import androidx.fragment.app.Fragment
import com.google.android.material.slider.Slider

/**
 * Writes the zoom the slider is let go at into the dialog's arguments, the bundle the dialog
 * returns as its result.
 */
class AppEvent(val target: Fragment) : Slider.OnSliderTouchListener {
    override fun onStartTrackingTouch(slider: Slider) {
    }

    override fun onStopTrackingTouch(slider: Slider) {
        target.requireArguments().putFloat("zoom", slider.value)
    }
}
