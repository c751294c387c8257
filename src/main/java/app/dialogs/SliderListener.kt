package app.dialogs

import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.material.slider.Slider

/**
 * Kind 0 requires a MapDialog target. Kind 1 (the photo style editor's slider) is not in the build
 * yet and waits in SliderListenerOutOfBuild.kt.
 */
class SliderListener(val kind: Int, val target: Fragment) : Slider.OnChangeListener {
    override fun onValueChange(slider: Slider, position: Float, fromUser: Boolean) {
        when (kind) {
            0 -> (target as MapDialog).googleMap?.moveCamera(CameraUpdateFactory.zoomTo(position))
            else -> error("SliderListener kind $kind is not in the build (SliderListenerOutOfBuild.kt)")
        }
    }
}
