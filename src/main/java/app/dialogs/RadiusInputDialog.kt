/*
 * Lets the user pick an optional circle radius with a slider and a switch, and stores the choice
 * back as radius in meters. The slider works in a display unit derived from the distance unit
 * setting, with limits chosen for that unit. The surface text, the slider label and the result all
 * convert the slider value to meters first. The switch decides whether a radius exists at all:
 * when it is off, the surface text shows a dash and the result radius is null.
 */
package app.dialogs

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import app.dialog.action.BaseDialogFragment
import app.dialog.action.DialogAction
import app.dialog.action.DialogParams
import app.files.AppSettings
import app.location.DistanceUnit
import app.ui.util.MiscHelpers
import com.google.android.material.slider.Slider
import com.google.android.material.switchmaterial.SwitchMaterial
import com.melralor.gps.coordinates.lite.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BaseDialogFragment::class)
class RadiusInputDialog: Hilt_RadiusInputDialog() {

    @Inject
    lateinit var localStorage: AppSettings

    /**
     * Large units map to a small one so the slider steps stay fine: Kilometer uses Meter, and Mile
     * and NauticalMile use Yard.
     */
    val units by lazy {
        when(localStorage.getDistanceUnit(R.string.settings_distance_unit)) {
            DistanceUnit.Meter -> DistanceUnit.Meter
            DistanceUnit.Kilometer -> DistanceUnit.Meter
            DistanceUnit.Mile -> DistanceUnit.Yard
            DistanceUnit.NauticalMile -> DistanceUnit.Yard
            DistanceUnit.Foot -> DistanceUnit.Foot
            DistanceUnit.Yard -> DistanceUnit.Yard
        }
    }

    val limits by lazy {
        when(units) {
            // The foot and yard triples are the metre triple multiplied by 3.3 and 1.1.
            DistanceUnit.Foot -> SliderLimits(165.0, 1650.0, 330.0)
            DistanceUnit.Yard -> SliderLimits(55.0, 550.0, 110.0)
            else -> SliderLimits(50.0, 500.0, 100.0)
        }
    }

    override fun getParams() = DialogParams(
        title = MiscHelpers.getStringFromFragment(R.string.draw_circle, this),
        message = MiscHelpers.getStringFromFragment(R.string.draw_circle_description, this),
        positiveText = MiscHelpers.getStringFromFragment(R.string.create, this),
        negativeText = MiscHelpers.getStringFromFragment(R.string.cancel, this),
        layoutRes = R.layout.dialog_radius_input
    )

    override fun inflateContentView(activity: FragmentActivity): View? {
        return super.inflateContentView(activity)?.apply {
            val radius = requireArguments().get("radius") as? Double

            val text = findViewById<TextView>(R.id.textView)!!
            val switch = findViewById<SwitchMaterial>(R.id.enableSwitch)!!
            val slider = findViewById<Slider>(R.id.slider)!!

            val updatedRadius = {
                val surfaceLabel = getString(R.string.surface_size)

                val surface = if (switch.isChecked) {
                    slider.value.toDouble()
                        .let { d -> units.convert(d, to = DistanceUnit.Meter) }
                        .let { d -> units.format(d, withSymbol = true) }
                } else "-"

                text.text = "$surfaceLabel: $surface"
            }

            // moving the slider switches the radius on
            val listener = Slider.OnChangeListener { _, _, _ ->
                with(switch) {
                    if (!isChecked) {
                        isChecked = true
                    }
                }
                updatedRadius()
            }
            // The listener is attached before the initial value is set, so setting the value also
            // turns the switch on. The switch is then reset from the argument.
            slider.addOnChangeListener(listener)
            slider.setLabelFormatter { d ->
                units.format(units.convert(Math.floor(d.toDouble()), to = DistanceUnit.Meter), false)
            }

            with(limits) {
                slider.stepSize = step.toFloat()
                slider.valueFrom = min.toFloat()
                slider.valueTo = max.toFloat()
                // The stored radius is in meters. It is converted to the slider unit, clamped into
                // the limits and truncated, so 123.7 m in Meter units becomes 123 when inside the
                // range. With no radius, the default is used.
                slider.value = radius?.let { d ->
                    DistanceUnit.Meter.convert(d, to = units)
                        .let { d -> Math.min(d, max) }
                        .let { d -> Math.max(d, min) }
                        .toInt()
                        .toFloat()
                } ?: defaultValue.toFloat()
            }

            // Must run after the slider value is set; otherwise the change listener would leave
            // the switch on even without a radius.
            switch.isChecked = radius != null
            with(switch) {
                // Attached after the initial switch state is set, so only later toggles refresh
                // the surface text. The call below does the first refresh.
                val listener = CheckedChangeDispatcher(0, updatedRadius)
                setOnCheckedChangeListener(listener)
            }

            updatedRadius()
        }
    }

    /**
     * The action is not checked, so any button stores the clamped slider value converted to
     * meters. The value is null when the switch is off or missing.
     */
    override fun getResultBundle(action: DialogAction) = requireArguments().run {
        val radius = dialog?.findViewById<Slider>(R.id.slider)
            ?.value?.toDouble()
            ?.let { d -> Math.min(d, limits.max) }
            ?.let { d -> Math.max(d, limits.min) }
            ?.let { d -> units.convert(d, to = DistanceUnit.Meter) }
            ?.takeIf {
                dialog?.findViewById<CompoundButton>(R.id.enableSwitch)?.isChecked ?: false
            }

        val extra = bundleOf("radius" to radius)
        // This writes into the same bundle that requireArguments() returns, and that bundle is also the result.
        putAll(extra)

        this
    }
}
