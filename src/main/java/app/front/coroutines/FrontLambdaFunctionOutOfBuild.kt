package app.front.coroutines

// The ids of FrontLambdaFunction that are not in the build: 0 (front screen coordinates),
// whose view model is not in the build yet. They join
// FrontLambdaFunction (FrontLambdaFunction.kt) as those screens come in.

import app.connectivity.ConnectivityViewModel
import app.location.DistanceUnit
import app.location.LocationData
import app.location3.FixStatus
import app.location3.LocationProblemView
import app.location3.LocationState
import app.location4.LocationMode
import app.mapping.toLocationModel
import app.navigation.BaseViewModel
import com.melralor.gps.coordinates.lite.ui.front.FrontViewModelImpl

private fun frontLambdaFunctionOutOfBuild(viewModel: BaseViewModel, id: Int, p1: Any?, p2: Any?, p3: Any?): Any? = when (id) {
            0 -> {
                val location = p1 as LocationData?
                val mode = p2 as LocationMode
                val frontViewModel = viewModel as FrontViewModelImpl
                // A null location reaches the formatter as a null model.
                frontViewModel.coordinatesFormatter.format(location?.toLocationModel(mode))
            }
            else -> throw IllegalArgumentException("Unknown id: $id")
        }
