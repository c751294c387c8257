/*
 * Shows the GPS filter form, whose fields are bound to a FilterViewModelImpl through data binding.
 * After the view is created, the fragment itself handles clicks on the four buttons and labels the
 * range fields with the current unit symbols. It rebinds on every filterState emission and listens
 * for date results under two keys, handing each parsed date to FilterTextCallback with index 0 or
 * 1. On every resume requireFilter reads the widgets into a FilterForm passed to setResult, so the
 * view model receives the form as currently displayed. Menu items run FilterClickCoroutine in the
 * fragment's lifecycle scope.
 */
package com.quanoria.android.apps.gps.filter.lib.android.ui.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.filter.FilterForm
import app.filter2.BaseFilterViewModel
import app.filter2.FilterClickCoroutine
import app.filter2.FilterTextCallback
import app.ui.util.DialogHelper
import filter.GpsFilterFragmentFilterBinding as GpsFilterFragmentBinding
import app.filter2.FilterViewModelImpl
import app.navigation.BaseViewModelFragment
import app.navigation.Navigation
import app.ui.util.getStringFromFragment as resString
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

class FilterFragment : BaseViewModelFragment<BaseFilterViewModel>() {
    override val viewModel: BaseFilterViewModel
    get() = requireNotNull(requireBinding().viewModel)

    /**
     * Non-null only between onCreateView and onDestroyBinding, and requireBinding and viewModel
     * throw outside it.
     */
    private var binding : GpsFilterFragmentBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = GpsFilterFragmentBinding.inflate(inflater, container, false).also {
            it.viewModel = ViewModelProvider(this)[FilterViewModelImpl::class.java]
            it.lifecycleOwner = viewLifecycleOwner
            // The fields show the filters before onResume reads them back.
            it.executePendingBindings()
        }
        return requireBinding().root
    }

    override val navigation: Navigation = Navigation(
        "GpsFilterView",
        2131689474,
    )

    override fun onPostViewCreated(savedInstanceState: Bundle?) {
        requireBinding().btnSave.setOnClickListener(this)
        requireBinding().btnClear.setOnClickListener(this)
        requireBinding().btnTo.setOnClickListener(this)
        requireBinding().btnFrom.setOnClickListener(this)

        // The labels are set once from the units' current values, and the filterState collection
        // below does not rewrite them.
        requireBinding().tvFrom.text =
            "${resString(2132017226, this)} (${viewModel.altitudeUnit.value.symbol()})"
        requireBinding().tvTo.text =
            "${resString(2132017529, this)} (${viewModel.distanceUnit.value.symbol()})"
        collectFlow(viewModel.filterState) { requireBinding().invalidateAll() }
        // The result must contain "date", since !! throws otherwise, and its text must be in the
        // ISO year-month-day form that LocalDate.parse accepts. Index 0 handles the from-date and
        // index 1 the to-date.
        DialogHelper.registerBundleResultListener(this, "FromDateDialog") { _, result ->
            FilterTextCallback(this, 0)(LocalDate.parse(result.getString("date")!!))
        }
        DialogHelper.registerBundleResultListener(this, "ToDateDialog") { _, result ->
            FilterTextCallback(this, 1)(LocalDate.parse(result.getString("date")!!))
        }
    }

    override fun onResume() {
        super.onResume()
        // Binding was executed eagerly in onCreateView, so the widgets already hold the bound
        // values when they are read here.
        viewModel.setResult(requireFilter())
    }

    /**
     * Builds the form from the text currently on screen, including the two date buttons' captions.
     * The source set is always empty.
     */
    fun requireFilter(): FilterForm {
        return FilterForm(
            search = requireBinding().etSearch.text.toString(),
            altitudeFrom = requireBinding().etAltFrom.text.toString(),
            distanceFrom = requireBinding().etDistFrom.text.toString(),
            distanceTo = requireBinding().etDistTo.text.toString(),
            dateFrom = requireBinding().btnFrom.text.toString(),
            dateTo = requireBinding().btnTo.text.toString(),
            altitudeTo = requireBinding().etDate.text?.toString().orEmpty(),
            hasToContainPhoto = requireBinding().cbPhoto.isChecked,
            hasToContainNotification = requireBinding().cbNotif.isChecked,
            source = emptySet(),
        )
    }

    override fun onDestroyBinding() {
        binding = null
    }

    override fun onMenuItemSelected(itemId: Int) {
        // Runs in the fragment's lifecycleScope, so the coroutine is cancelled when the fragment
        // is destroyed.
        lifecycleScope.launch {
            FilterClickCoroutine(itemId, this@FilterFragment).run()
        }
    }

    /**
     * Throws IllegalArgumentException when the view is not created or has been destroyed.
     */
    fun requireBinding() = requireNotNull(binding)

    companion object {
        // Returns today's date from the system clock in the device's default time zone.
        fun currentDate(fragment: FilterFragment): LocalDate {
            return Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
        }
    }
}
