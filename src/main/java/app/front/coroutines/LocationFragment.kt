/*
 * Shows one location in a single coordinate format through a data-bound item layout. The format
 * comes from the "locationMode" argument. The point is the "latLng" argument when it is present,
 * otherwise the location reader's last known location. The fragment listens to the location reader
 * only between onStart and onStop, and it rebuilds the bound model on each update.
 */
package app.front.coroutines

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core4.FragmentStore
import app.files.AppSettings
import app.location.LatLng
import app.location.LocationData
import app.location.reader.LocationListener
import app.location.reader.LocationReaderManager
import app.location.reader.ServiceState
import app.location2.SingleCoordinates
import app.location4.LocationMode
import app.ui.ItemBaseBinding
import app.ui.util.setLongClickListeners
import javax.inject.Inject
import androidx.fragment.app.Fragment
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(Fragment::class)
class LocationFragment : Hilt_LocationFragment(), LocationListener {

    /**
     * This is assigned in onCreateView, so any use before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewDB: ItemBaseBinding

    @Inject
    lateinit var modelMapper: FragmentStore

    @Inject
    lateinit var localStorage: AppSettings

    @Inject
    lateinit var locationReader: LocationReaderManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewDB = ItemBaseBinding.inflate(inflater, container, false).also {
            it.lifecycleOwner = viewLifecycleOwner
            // The first model is computed straight from the arguments when the view is created.
            it.model = coordinate
        }
        return viewDB.root
    }

    override fun onStop() {
        super.onStop()
        // Paired with the registration in onStart, so no location updates arrive while
        // stopped.
        locationReader.removeOnChangeListener(this)
    }

    override fun onStart() {
        super.onStart()
        locationReader.addOnChangeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val views = listOf(viewDB.titleView, viewDB.subtitleView)
        // Long clicks on the title and subtitle follow the setting as it was read at view
        // creation.
        setLongClickListeners(views, localStorage.isLongClickEnabled())
    }

    override fun onLocationChanged(location: LocationData) {
        // The model is rebuilt even when a fixed latLng argument is set, so in that case the text
        // does not change. executePendingBindings applies the change at once instead of on the
        // next frame.
        viewDB.setModel(coordinate)
        viewDB.executePendingBindings()
    }

    /**
     * Changes in service state are ignored here.
     */
    override fun onStateChanged(state: ServiceState) {
    }

    val coordinate: SingleCoordinates
        get() {
            // This throws if the arguments are missing, if "locationMode" is absent or not a
            // String, or if the name matches no LocationMode.
            val mode = LocationMode.valueOf(
                requireNotNull(requireArguments().get("locationMode") as? String) {
                    "Bundle.getValue(locationMode) returned null"
                }
            )
            val latLng : LatLng? = arguments?.get("latLng") as? LatLng
            return if (latLng != null) {
                modelMapper.formatCoordinates(latLng, mode)
            } else {
                // When there is no last location, null is passed to the formatter. The result is
                // cast to SingleCoordinates either way.
                modelMapper.formatCoordinates(locationReader.lastLocation?.coordinate?.latLng, mode)
            } as SingleCoordinates
        }
}
