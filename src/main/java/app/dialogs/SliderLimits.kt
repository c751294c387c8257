package app.dialogs

/**
 * A slider's range and starting value. The step of 1 lets every whole value between min and max
 * be set, as the radius dialog truncates the stored value to a whole number.
 */
data class SliderLimits(val min: Double, val max: Double, val defaultValue: Double, val step: Double = 1.0)
