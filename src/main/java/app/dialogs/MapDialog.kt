/*
 * Shows a map in a dialog, centred on the "latLng" argument at the "zoom" argument, with a zoom
 * slider below it. The slider's SliderListener moves the camera through googleMap. That field
 * stays null until getMapAsync delivers the map and is cleared again in onDestroyView, so slider
 * changes outside that window do nothing. Zoom gestures and controls are off, which leaves the
 * slider as the only way to zoom while panning still works.
 */
package app.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.slider.Slider
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import app.permission.PermissionChecker
import app.dialog.action.DialogParams
import app.location.LatLng2
import app.dialog.action.BaseDialogFragment
import com.melralor.gps.coordinates.lite.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.coroutines.resume

@AndroidEntryPoint(BaseDialogFragment::class)
class MapDialog : Hilt_MapDialog() {
    var googleMap: GoogleMap? = null
    @Inject
    lateinit var locationSource: MapLocationSource
    @Inject
    lateinit var locationPermissionHandler: PermissionChecker

    override fun onDestroyView() {
        // After this, SliderListener's googleMap?. call skips the camera move instead of reaching
        // a map whose view is gone.
        googleMap = null

        super.onDestroyView()
    }

    override fun getParams() =
        DialogParams(
            title = getStringFromFragment(R.string.zoom),
            positiveText = getStringFromFragment(R.string.confirm),
            negativeText = getStringFromFragment(R.string.cancel),
            items = null,
            layoutRes = R.layout.dialog_map,
        )

    override fun inflateContentView(activity: FragmentActivity): View? {
        val rootView = super.inflateContentView(activity) ?: return null

        val zoomSlider: Slider = rootView.findViewById(R.id.mapZoom)!!
        zoomSlider.valueFrom = 0f
        zoomSlider.valueTo = 23f
        // The range is 0 to 23 in steps of 0.1; the start value comes from the same "zoom"
        // argument used for the camera, so both begin equal.
        zoomSlider.stepSize = .1f
        zoomSlider.value = getArgument("zoom")
        zoomSlider.addOnChangeListener(SliderListener(0, this))
        zoomSlider.addOnSliderTouchListener(AppEvent(this))
        return rootView
    }

    override fun onDialogReady(dialog: Dialog, savedInstanceState: Bundle?) {
        // The alert dialog puts its content, with mapContainer, in place when it is created; the
        // map fragment below needs that container when the child transaction runs.
        dialog.create()
        // Reusing the tagged fragment matters after recreation, when the child fragment manager
        // has already restored it; adding another would put a second map in the container.
        val mapFragment = childFragmentManager.findFragmentByTag("mapFragment") as? SupportMapFragment ?: SupportMapFragment().also {
            childFragmentManager
                .beginTransaction()
                .add(R.id.mapContainer, it, "mapFragment")
                .commit()
        }

        lifecycleScope.launch {
            // Suspends until getMapAsync calls back; the coroutine runs in lifecycleScope, so it
            // is cancelled if the fragment is destroyed first.
            val map = suspendCancellableCoroutine<GoogleMap> { mapFragment.getMapAsync(it::resume) }.also {
                googleMap = it
            }

            val position = getArgument<LatLng2>("latLng")

            map.moveCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition(
                        LatLng(position.latitude, position.longitude),
                        getArgument<Float>("zoom"),
                        /// tilt:
                        0f,
                        /// bearing:
                        0f
                    )
                )
            )
            map.setLocationSource(locationSource)
            // The my-location layer needs location permission, so it is turned on only when
            // isAllGranted reports true.
            if (locationPermissionHandler.isAllGranted())
                map.isMyLocationEnabled = true
            map.isIndoorEnabled = false

            map.uiSettings.isZoomGesturesEnabled = false
            map.uiSettings.isScrollGesturesEnabled = true
            // Tilt and rotation gestures stay off so the zero tilt and bearing set above are kept.
            map.uiSettings.isTiltGesturesEnabled = false
            map.uiSettings.isRotateGesturesEnabled = false
            map.uiSettings.isZoomControlsEnabled = false
        }
    }
}
