package app.dialogs

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.os.bundleOf
import app.dialog.action.DialogAction
import app.dialog.action.DialogParams
import app.files.AppSettings
import app.location.DistanceUnit
import app.ui.util.MiscHelpers
import com.google.android.material.slider.Slider
import com.google.android.material.switchmaterial.SwitchMaterial
import m1.C_2

class RadiusInputDialog: BaseSliderDialog() {

    lateinit var localStorage: AppSettings

    /**
     * Kilometres fall back to metres, and miles and nautical miles to yards, so the slider always
     * works in a short unit.
     */
    val units by lazy {
        when(localStorage.getDistanceUnit(R.string.map)) {
            DistanceUnit.Meter -> DistanceUnit.Meter
            DistanceUnit.KiloMeter -> DistanceUnit.Meter
            DistanceUnit.Mile -> DistanceUnit.Yard
            DistanceUnit.NauticalMile -> DistanceUnit.Yard
            DistanceUnit.Foot -> DistanceUnit.Foot
            DistanceUnit.Yard -> DistanceUnit.Yard
        }
    }

    /**
     * Each range spans about the same distance: 165 ft and 55 yd are both roughly 50 m.
     */
    val limits by lazy {
        when(units) {
            DistanceUnit.Foot -> SliderLimits(165.0, 1650.0, 330.0)
            DistanceUnit.Yard -> SliderLimits(55.0, 550.0, 110.0)
            else -> SliderLimits(50.0, 500.0, 100.0)
        }
    }

    override fun createParams() = DialogParams(
        title = MiscHelpers.getStringFromFragment(R.string.draw_circle, this),
        description = MiscHelpers.getStringFromFragment(R.string.draw_circle_description, this),
        btnPositive = MiscHelpers.getStringFromFragment(R.string.create, this),
        btnNegative = MiscHelpers.getStringFromFragment(R.string.cancel, this),
        layoutResId = R.layout.dialog_radius_input
    )

    override fun createView(activity: C_2): View? {
        return super.createView(activity)?.apply {
            val radius = c0().get("radius") as? Double

            val text = findViewById<TextView>(R.id.textView)
            val switch = findViewById<SwitchMaterial>(R.id.enableSwitch)
            val slider = findViewById<Slider>(R.id.slider)

            val updatedRadius = {
                val surfaceLabel = x(R.string.surface_size)

                val surface = if (switch.isChecked) {
                    slider.value.toDouble()
                        .let { d -> units.convert(d, into = DistanceUnit.Meter) }
                        .let { d -> units.format(d, withSuffix = true) }
                } else "-"

                text.text = "$surfaceLabel: $surface"
            }

            // moving the slider switches the radius on
            val listener = F7.a_2<Slider> { _, _ ->
                with(switch) {
                    if (!isChecked) {
                        isChecked = true
                    }
                }
                updatedRadius()
            }
            slider.q0.add(listener)
            slider.setLabelFormatter { d ->
                units.format(Math.floor(d.toDouble()))
            }

            // The range is set before the value so the clamped value below fits inside it.
            with(limits) {
                slider.stepSize = step.toFloat()
                slider.valueFrom = min.toFloat()
                slider.valueTo = max.toFloat()
                // The stored radius is in metres. It is converted to the slider unit, clamped to
                // min..max and truncated. For example, 600 m becomes 500 when the unit is metres.
                slider.value = radius?.let { d ->
                    DistanceUnit.Meter.convert(d, into = units)
                        .let { d -> Math.min(d, max) }
                        .let { d -> Math.max(d, min) }
                        .toInt()
                        .toFloat()
                } ?: defaultValue.toFloat()
            }

            // This is set before the listener is attached, so it does not call updatedRadius; that
            // call happens once below.
            switch.isChecked = radius != null
            with(switch) {
                val listener = CheckedChangeDispatcher(0, updatedRadius)
                setOnCheckedChangeListener(listener)
            }

            updatedRadius()
        }
    }

    override fun buildResult(action: DialogAction) = c0().run {
        // This is null when the switch is off or the view is gone. Otherwise it is the clamped
        // slider value in metres.
        val radius = m1?.findViewById<Slider>(R.id.slider)
            ?.value?.toDouble()
            ?.let { d -> Math.min(d, limits.max) }
            ?.let { d -> Math.max(d, limits.min) }
            ?.let { d -> units.convert(d, into = DistanceUnit.Meter) }
            ?.takeIf {
                m1?.findViewById<CompoundButton>(R.id.enableSwitch)?.isChecked ?: false
            }

        val extra = bundleOf("radius" to radius)
        // This writes into the same bundle that c0() returns, and that bundle is also the result.
        putAll(extra)

        this
    }
}
