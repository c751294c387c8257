/*
 * Turns three untyped inputs into the display state for one of three screens, chosen by id. Id 1
 * builds the compass panel with current and target coordinates and the distance between them. Id 2
 * builds the list of location problems with their fix status. Any other id folds a set of data
 * filters into the filter form state. Each branch casts the view model and the arguments to the
 * types it expects, so the caller must pair the id with a matching view model and argument order,
 * or a ClassCastException follows.
 */
package app.front.coroutines

import app.compass.CompassDataView
import app.compass.CompassViewModel
import app.connectivity.ConnectivityViewModel
import app.location.DistanceUnit
import app.location.LatLngString
import app.location.LocationData
import app.location3.FixStatus
import app.location3.LocationProblemView
import app.location3.LocationState
import app.navigation.BaseViewModel
import app.filter.AltitudeRange
import app.filter.ContainsNotification
import app.filter.ContainsPhoto
import app.filter.ContainsPhrase
import app.filter.DataFilter
import app.filter.DateRange
import app.filter.Distance
import app.filter.FilterUiState
import app.filter2.BaseFilterViewModel
import geo.CoordinateSystem

// Shared three-argument transform; [id] selects which view model's mapping runs. Ids 0 (front)
// and the filter's wait in FrontLambdaFunctionOutOfBuild.kt until their screens are built.
class FrontLambdaFunction(val viewModel: BaseViewModel, val id: Int) : (Any?, Any?, Any?) -> Any? {

    /**
     * The Set casts cannot check element types at runtime, which is what this suppresses.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        return when (id) {
            1 -> {
                val location = p1 as LocationData?
                val latLngFormat = p2 as CoordinateSystem
                val distanceFormat = p3 as DistanceUnit
                val compassViewModel = viewModel as CompassViewModel
                // The dash stays when there is no current fix, no target, or no distance.
                var distanceText = "-"
                val current = location?.coordinate?.latLng?.let { latLngFormat.format(it) }
                    ?: LatLngString("-", "-")
                val target = compassViewModel.targetLatLng
                val targetText = target?.let { latLngFormat.format(it) }
                    ?: LatLngString("-", "-")
                val currentLatLng = location?.coordinate?.latLng
                if (currentLatLng != null) {
                    // This is null whenever no target is set, so the text falls back to the dash.
                    val distance = target?.distanceTo(currentLatLng)
                    if (distance != null) {
                        distanceText = distanceFormat.format(distance.toDouble(), true)
                    }
                }
                val label = compassViewModel.getString(2132017529) + ": "
                // The last flag tells the view whether a target exists at all.
                CompassDataView(current, targetText, label, distanceText, target != null)
            }
            2 -> {
                val doneProblems = p1 as Set<LocationState>
                val skippedProblems = p2 as Set<LocationState>
                val isFixing = p3 as Boolean
                val connectivityViewModel = viewModel as ConnectivityViewModel
                // Only problems up to and including the first unresolved one are listed
                var blocked = false
                // Walks problems in listCheckableStates order and stops after the first Fixing or Bad
                // one. Example: done={first}, nothing skipped, not fixing lists first as Good,
                // second as Bad, then nothing more.
                ConnectivityViewModel.listCheckableStates().mapNotNull { problem ->
                    if (blocked) {
                        null
                    } else {
                        val modern = ConnectivityViewModel.usesNewBluetoothApi()
                        val context = connectivityViewModel.application
                        // The text is chosen by ordinal, so only five constants are handled and
                        // any later constant throws here. The `modern` flag swaps the strings for
                        // three of them.
                        val text = when (problem.ordinal) {
                            0 -> context.getString(if (modern) 2132017222 else 2132017223)
                            1 -> context.getString(2132017566)
                            2 -> context.getString(if (modern) 2132018405 else 2132017563)
                            3 -> context.getString(2132017581)
                            4 -> context.getString(if (modern) 2132017388 else 2132018445)
                            else -> throw NoWhenBranchMatchedException()
                        }
                        // The check order is done, then skipped, then fixing. While a fix runs,
                        // the first unresolved problem shows as Fixing rather than Bad.
                        val status = when {
                            doneProblems.contains(problem) -> FixStatus.Good
                            skippedProblems.contains(problem) -> FixStatus.Skipped
                            isFixing -> FixStatus.Fixing
                            else -> FixStatus.Bad
                        }
                        if (status == FixStatus.Fixing || status == FixStatus.Bad) {
                            blocked = true
                        }
                        LocationProblemView(text, status, problem)
                    }
                }
            }
            else -> {
                // Every id other than 1 and 2 falls through to this filter mapping.
                val filters = p1 as Set<DataFilter>
                val altitudeUnit = p2 as DistanceUnit
                val distanceUnit = p3 as DistanceUnit
                val filterViewModel = viewModel as BaseFilterViewModel
                // The form starts with empty text fields, the two default date labels, both flags
                // off and the filter set kept unchanged, so filters that are absent keep these
                // defaults.
                var state = FilterUiState(
                    "", "", "", "",
                    filterViewModel.getString(2132017875),
                    filterViewModel.getString(2132017854),
                    "", false, false, filters
                )
                // Each filter overwrites only its own fields. If two filters of one kind are in
                // the set, the one iterated last wins.
                for (filter in filters) {
                    state = when (filter) {
                        is AltitudeRange -> state.copy(
                            altitudeMin = filter.start?.let {
                                // Bounds are stored in meters and converted into the chosen
                                // altitude unit for display. A missing bound becomes an empty
                                // field.
                                DistanceUnit.Meter.format(DistanceUnit.Meter.convertTo(it.toDouble(), altitudeUnit), false)
                            } ?: "",
                            altitudeMax = filter.end?.let {
                                DistanceUnit.Meter.format(DistanceUnit.Meter.convertTo(it.toDouble(), altitudeUnit), false)
                            } ?: ""
                        )
                        // ContainsNotification and ContainsPhoto are matched by equality, not by
                        // type.
                        ContainsNotification -> state.copy(withNotification = true)
                        ContainsPhoto -> state.copy(withPhoto = true)
                        is ContainsPhrase -> state.copy(phrase = filter.phrase)
                        is Distance -> state.copy(
                            distanceMin = filter.start?.let {
                                // This uses the same conversion as the altitude branch, but with
                                // the distance unit passed in as the third argument.
                                DistanceUnit.Meter.format(DistanceUnit.Meter.convertTo(it.toDouble(), distanceUnit), false)
                            } ?: "",
                            distanceMax = filter.end?.let {
                                DistanceUnit.Meter.format(DistanceUnit.Meter.convertTo(it.toDouble(), distanceUnit), false)
                            } ?: ""
                        )
                        is DateRange -> state.copy(
                            dateFrom = filter.start?.toString() ?: filterViewModel.getString(2132017875),
                            dateTo = filter.end?.toString() ?: filterViewModel.getString(2132017854)
                        )
                    }
                }
                state
            }
        }
    }
}
