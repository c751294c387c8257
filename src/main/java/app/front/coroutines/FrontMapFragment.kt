/*
 * Shows the formatted coordinates of one point in a data-bound layout and rebinds it on every
 * location fix from the injected reader. The point comes from the "latLng" argument when one is
 * set, or else from the reader's last fix. The reader listener is added in onViewCreated and
 * removed in onDestroyView, so updates only reach a live view's binding.
 */
package app.front.coroutines

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.core4.FragmentStore
import app.location.LatLng
import app.location.LocationData
import app.location.reader.LocationListener
import app.location.reader.LocationReaderManager
import app.location.reader.ServiceState
import app.location2.AllCoordinates
import app.location4.LocationMode
import app.ui.DetailBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class FrontMapFragment : Hilt_FrontMapFragment(), LocationListener {
    /**
     * Set in onCreateView. A location callback arriving before then would throw
     * UninitializedPropertyAccessException, which the listener's registration in onViewCreated
     * avoids.
     */
    lateinit var viewDB: DetailBinding
    @Inject
    lateinit var locationReader: LocationReaderManager
    @Inject
    lateinit var modelMapper: FragmentStore

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = DetailBinding.inflate(inflater, container, false)

        // Tying the binding to the view lifecycle stops its observers when the view is destroyed,
        // not when the fragment is.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.bindData(getDisplayedModel())

        viewDB = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this removal the reader would keep calling onLocationChanged and write into the
        // binding of a destroyed view.
        locationReader.removeOnChangeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        locationReader.addOnChangeListener(this)
    }

    /**
     * Service state changes are ignored; only new fixes cause a rebind.
     */
    override fun onStateChanged(state: ServiceState) {
    }

    override fun onLocationChanged(location: LocationData) {
        // The model is recomputed on each fix, so a "latLng" argument keeps winning over live
        // fixes and the view does not change.
        viewDB.bindData(getDisplayedModel())
        // Applies the new values at once instead of on the next frame.
        viewDB.executePendingBindings()
    }

    // Shows the coordinates passed in the arguments, or else the reader's last fix.
    fun getDisplayedModel(): AllCoordinates? {
        // A missing argument, or one that is not a LatLng, gives null here, and the reader's fix
        // is used instead.
        val point = arguments?.get("latLng") as? LatLng
        val model = if (point != null) {
            modelMapper.formatCoordinates(point, LocationMode.ALL)
        } else {
            modelMapper.formatCoordinates(
                locationReader.lastLocation?.coordinate?.latLng,
                LocationMode.ALL
            )
        }
        // The nullable cast throws if formatCoordinates returns any type other than
        // AllCoordinates.
        return model as AllCoordinates?
    }

}
