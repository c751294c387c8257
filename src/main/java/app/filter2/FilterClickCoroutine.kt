/*
 * Handles clicks on the filter screen after the ad step. The from and to buttons open a date
 * picker tagged "FromDateDialog" or "ToDateDialog". The picker is seeded from the first DateRange
 * in the view model's filters, or from the fragment's current date when that yields nothing.
 * Clear, reset and apply each first copy the form into the view model through updateFilters. Then
 * clear drops the date filters, reset empties the set, and apply stores the set through
 * FilterStore and sends a back press.
 */
package app.filter2

import ads.AdvertHolder
import com.melralor.gps.coordinates.lite.R
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded
import com.quanoria.android.apps.gps.filter.lib.android.ui.filter.FilterFragment
import app.filter.DateRange
import dialogs.showDatePicker
import kotlinx.coroutines.delay
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import app.filter.store.FilterStore

class FilterClickCoroutine(
    val viewId: Int,
    val fragment: FilterFragment
) {
    suspend fun run() {
        val presenter = AdvertHolder.advertViewer ?: throw IllegalArgumentException("Required value was null.")
        presenter.showInterstitialAdIfNeeded()
        when (viewId) {
            R.id.filterFromSelectButton -> {
                val vm = fragment.viewModel
                val dates = vm.filtersState().value
                    .filterIsInstance<DateRange>()
                // When the filters hold no DateRange, firstOrNull gives null and the elvis falls
                // back to the current date. The same holds for the end date below.
                val date = dates.firstOrNull()?.start ?: FilterFragment.currentDate(fragment)
                showDatePicker(
                    fragment,
                    "FromDateDialog",
                    date
                )
            }
            R.id.filterToSelectButton -> {
                val vm = fragment.viewModel
                val dates = vm.filtersState().value
                    .filterIsInstance<DateRange>()

                val date = dates.firstOrNull()?.end ?: FilterFragment.currentDate(fragment)
                showDatePicker(
                    fragment,
                    "ToDateDialog",
                    date
                )
            }
            R.id.filterClearButton -> {
                val viewModel = fragment.viewModel
                // Building the set from the form first means clearDateFilters works on what the
                // user just entered. Non-date filters from the form are kept and date ones
                // removed.
                viewModel.updateFilters(fragment.requireFilter())
                // Suspends for one millisecond between writing the form's filters and clearing the
                // dates.
                delay(1.toDuration(DurationUnit.MILLISECONDS))
                fragment.viewModel.clearDateFilters()
            }
            R.id.filterResetButton -> {
                val viewModel = fragment.viewModel
                viewModel.updateFilters(fragment.requireFilter())
                delay(1.toDuration(DurationUnit.MILLISECONDS))
                // The result is an empty set whatever the form held, and resetFilters also writes
                // it to the saved state.
                fragment.viewModel.resetFilters()
            }
            R.id.filterApplyButton -> {
                val viewModel = fragment.viewModel
                viewModel.updateFilters(fragment.requireFilter())
                // Saves the value read after updateFilters, so the stored set matches the form at
                // the moment of the click.
                FilterStore.saveFilters(fragment.viewModel.filtersState().value)
                val activity = fragment.activity
                // When the fragment has no activity, the safe calls skip the back press and the
                // screen stays open.
                activity?.onBackPressedDispatcher?.onBackPressed()
            }
        }
    }
}
