package com.quanoria.android.apps.gps.filter.lib.android.ui.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.dialogs.DialogHelper
import app.filter.DataFilter
import filter.GpsFilterFragmentFilterBinding as GpsFilterFragmentBinding
import app.filter2.FilterViewModel
import app.filter2.FilterViewModelImpl
import app.lifecycle.ViewModelLookup
import app.navigation.BaseViewModelFragment
import app.navigation.Navigation
import app.navigation.ViewNavigation
import app.ui.util.resString
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

class FilterFragment : BaseViewModelFragment<FilterViewModel>() {
    override val viewModel: FilterViewModel
    get() = requireNotNull(requireBinding().viewModel)

    /**
     * Non-null only while the view exists. It is cleared in onDestroyBinding.
     */
    private var binding : GpsFilterFragmentBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = GpsFilterFragmentBinding.inflate(inflater, container, false).also {
            it.viewModel = ViewModelLookup(this).get(FilterViewModelImpl::class)
            it.lifecycleOwner = viewLifecycleOwner
        }
        return requireBinding().root
    }

    override fun getNavigation(): Navigation = ViewNavigation(
        "GpsFilterView",
        2131689474,
    )

    override fun onPostViewCreated(savedInstanceState: Bundle?) {
        requireBinding().btnSave.setOnClickListener(this)
        requireBinding().btnClear.setOnClickListener(this)
        requireBinding().btnTo.setOnClickListener(this)
        requireBinding().btnFrom.setOnClickListener(this)

        // Unit symbols are read once from the current values and are not refreshed if the units
        // change while the view is shown.
        requireBinding().tvFrom.text =
            "${resString(2132017226, this)} (${viewModel.altitudeUnit.value.symbol()})"
        requireBinding().tvTo.text =
            "${resString(2132017529, this)} (${viewModel.distanceUnit.value.symbol()})"
        collectFlow(viewModel.filterState) { requireBinding().invalidateAll() }
        // Picked dates are kept only as button text (LocalDate.toString), and requireFilter later
        // reads that text back as strings.
        DialogHelper.setResultListener(this, "FromDateDialog") { fromDate: LocalDate ->
            requireBinding().btnFrom.text = fromDate.toString()
        }
        DialogHelper.setResultListener(this, "ToDateDialog") { toDate: LocalDate ->
            requireBinding().btnTo.text = toDate.toString()
        }
    }

    override fun onResume() {
        super.onResume()
        // Pushes the fields as currently shown, so the view model's filter matches the screen on
        // every return to the fragment.
        viewModel.setResult(requireFilter())
    }

    private fun requireFilter(): DataFilter {
        return DataFilter(
            requireBinding().etSearch.text.toString(),
            requireBinding().etAltFrom.text.toString(),
            requireBinding().etDistFrom.text.toString(),
            requireBinding().etDistTo.text.toString(),
            requireBinding().btnFrom.text.toString(),
            requireBinding().btnTo.text.toString(),
            requireBinding().etDate.text?.toString().orEmpty(),
            requireBinding().cbPhoto.isChecked,
            requireBinding().cbNotif.isChecked,
            emptyList(),
        )
    }

    override fun onDestroyBinding() {
        binding = null
    }

    override fun onMenuItemSelected(itemId: Int) {
        lifecycleScope.launch {
            // The menu item must carry the same id as the save button's view for the filter to be
            // saved.
            if (itemId == requireBinding().btnSave.id) {
                viewModel.setResult(requireFilter())
            }
        }
    }

    private fun requireBinding() = requireNotNull(binding)

    companion object {
        fun currentDate(fragment: FilterFragment): LocalDate {
            // Uses the device's current default time zone, so the date can differ from UTC.
            return Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
        }
    }
}
