package app.front.coroutines

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import base.DefaultScreenConfig
import base.ScreenConfig
import databinding.LocationDetailsBinding
import details.DetailsModel
import extensions.applyTextSize
import geo.GeoPoint
import geo.LocationFix
import location.LocationReader
import location.LocationUpdateListener
import location.ReaderState
import mapping.ModelMapper
import app.location2.CoordinateFormat
import storage.LocalStorage

/**
 * Details view that re-renders on each location update from the reader.
 */
class FrontMapFragment : FrontMapFragmentBase(), LocationUpdateListener {
    lateinit var viewDB: LocationDetailsBinding
    lateinit var locationReader: LocationReader
    lateinit var modelMapper: ModelMapper
    lateinit var localStorage: LocalStorage

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = LocationDetailsBinding.inflate(inflater, container, false)

        // Lets the binding observe LiveData against the view lifecycle rather than the fragment's.
        binding.lifecycleOwner = viewLifecycleOwner
        // May be null when there is no argument point and no fix yet.
        binding.setModel(getDisplayedModel())

        viewDB = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        locationReader.removeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered here and removed in onDestroyView, so updates only arrive while viewDB
        // belongs to a live view.
        locationReader.addListener(this)

        applyTextSize(this, listOf(viewDB.firstRowLabel, viewDB.firstRowValue), localStorage.textSize())

        applyTextSize(this, listOf(viewDB.secondRowLabel, viewDB.secondRowValue), localStorage.textSize())

        applyTextSize(this, listOf(viewDB.thirdRowLabel, viewDB.thirdRowValue), localStorage.textSize())

        applyTextSize(this, listOf(viewDB.fifthRowLabel, viewDB.fifthRowValue), localStorage.textSize())

        applyTextSize(this, listOf(viewDB.fourthRowLabel, viewDB.fourthRowValue), localStorage.textSize())
    }

    /**
     * Reader state changes do not refresh the view; only location updates do.
     */
    override fun onReaderState(state: ReaderState) {
    }

    override fun onLocationUpdate(location: LocationFix) {
        viewDB.setModel(getDisplayedModel())
        // Applies the new model now instead of at the next frame.
        viewDB.executePendingBindings()
    }

    override fun screenConfig(): ScreenConfig = DefaultScreenConfig

    // Shows the coordinates passed in the arguments, or else the reader's last fix.
    fun getDisplayedModel(): DetailsModel? {
        // With a point in the arguments, every update rebuilds the same model, so the shown
        // coordinates stay fixed.
        val point = arguments?.get("latLng") as? GeoPoint
        val model = if (point != null) {
            modelMapper.mapCoordinates(point, CoordinateFormat.ALL)
        } else {
            modelMapper.mapCoordinates(
                locationReader.state.lastFix?.coordinate?.point,
                CoordinateFormat.ALL
            )
        }
        return model as DetailsModel?
    }

}
