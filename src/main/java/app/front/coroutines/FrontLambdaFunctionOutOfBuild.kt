package app.front.coroutines

// The ids of FrontLambdaFunction that are not in the build: 0 (front screen coordinates),
// 1 (compass) and the filter form, whose view models are not in the build yet. They join
// FrontLambdaFunction (FrontLambdaFunction.kt) as those screens come in.

import app.compass.CompassDataView
import app.compass.CompassViewModel
import app.connectivity.ConnectivityViewModel
import app.filter.AltitudeRange
import app.filter.ContainsNotification
import app.filter.ContainsPhoto
import app.filter.ContainsPhrase
import app.filter.DataFilter
import app.filter.DateRange
import app.filter.Distance
import app.filter.FilterUiState
import app.filter2.FilterViewModel
import app.location.DistanceUnit
import app.location.LatLngString
import app.location.LocationData
import app.location3.FixStatus
import app.location3.LocationProblemView
import app.location3.LocationState
import app.location4.LocationMode
import app.mapping.toLocationModel
import app.navigation.BaseViewModel
import geo.CoordinateSystem
import com.melralor.gps.coordinates.lite.ui.front.FrontViewModelImpl

private fun frontLambdaFunctionOutOfBuild(viewModel: BaseViewModel, id: Int, p1: Any?, p2: Any?, p3: Any?): Any? = when (id) {
            0 -> {
                val location = p1 as LocationData?
                val mode = p2 as LocationMode
                val frontViewModel = viewModel as FrontViewModelImpl
                // A null location reaches the formatter as a null model.
                frontViewModel.coordinatesFormatter.format(location?.toLocationModel(mode))
            }
            1 -> {
                val location = p1 as LocationData?
                val latLngFormat = p2 as CoordinateSystem
                val distanceFormat = p3 as DistanceUnit
                val compassViewModel = viewModel as CompassViewModel
                // "-" stands in for any value that cannot be computed yet.
                var distanceText = "-"
                val current = location?.coordinate?.latLng?.let { latLngFormat.format(it) }
                    ?: LatLngString("-", "-")
                val target = compassViewModel.targetLatLng
                val targetText = target?.let { latLngFormat.format(it) }
                    ?: LatLngString("-", "-")
                val currentLatLng = location?.coordinate?.latLng
                // Distance needs both the current position and a target.
                if (currentLatLng != null) {
                    val distance = target?.distanceTo(currentLatLng)
                    if (distance != null) {
                        distanceText = distanceFormat.format(distance.toDouble(), true)
                    }
                }
                val label = compassViewModel.getString(2132017529) + ": "
                // The last flag says whether a target is set.
                CompassDataView(current, targetText, label, distanceText, target != null)
            }
            else -> {
                val filters = p1 as Set<DataFilter>
                val altitudeUnit = p2 as DistanceUnit
                val distanceUnit = p3 as DistanceUnit
                val filterViewModel = viewModel as FilterViewModel
                val context = filterViewModel.resourceProvider.context
                // Both date fields default to the two string resources, and the other text fields
                // start empty.
                var state = FilterUiState(
                    "", "", "", "",
                    context.getString(2132017875),
                    context.getString(2132017854),
                    "", false, false, filters
                )
                // Each filter overwrites only its own fields. If two filters of one type are
                // present, the later one wins.
                for (filter in filters) {
                    state = when (filter) {
                        is AltitudeRange -> state.copy(
                            altitudeMin = filter.min?.let {
                                // Bounds are held in meters and converted to the display unit, so
                                // 100 m shown in feet is about 328.08.
                                DistanceUnit.Meter.format(DistanceUnit.Meter.convertTo(it.toDouble(), altitudeUnit), false)
                            } ?: "",
                            altitudeMax = filter.max?.let {
                                DistanceUnit.Meter.format(DistanceUnit.Meter.convertTo(it.toDouble(), altitudeUnit), false)
                            } ?: ""
                        )
                        ContainsNotification -> state.copy(withNotification = true)
                        ContainsPhoto -> state.copy(withPhoto = true)
                        is ContainsPhrase -> state.copy(phrase = filter.phrase)
                        is Distance -> state.copy(
                            distanceMin = filter.min?.let {
                                DistanceUnit.Meter.format(DistanceUnit.Meter.convertTo(it.toDouble(), distanceUnit), false)
                            } ?: "",
                            distanceMax = filter.max?.let {
                                DistanceUnit.Meter.format(DistanceUnit.Meter.convertTo(it.toDouble(), distanceUnit), false)
                            } ?: ""
                        )
                        is DateRange -> state.copy(
                            dateFrom = filter.from?.toString() ?: context.getString(2132017875),
                            dateTo = filter.to?.toString() ?: context.getString(2132017854)
                        )
                    }
                }
                state
            }
        }
