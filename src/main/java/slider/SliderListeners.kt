package slider

import com.google.android.material.slider.LabelFormatter
import com.google.android.material.slider.Slider

/** Material's slider label formatter, under the name and method the radar's formatter implements. */
interface SliderLabelFormatter : LabelFormatter {
    fun format(value: Float): String

    override fun getFormattedValue(value: Float): String = format(value)
}

/** Material's slider change listener, told only the new value (user moves and set values alike). */
interface SliderChangeListener<S : Slider> : Slider.OnChangeListener {
    fun onValueChange(slider: S, value: Float)

    @Suppress("UNCHECKED_CAST")
    override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) = onValueChange(slider as S, value)
}
