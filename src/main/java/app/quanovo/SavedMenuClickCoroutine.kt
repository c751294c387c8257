/*
 * Handles the saved screen's options menu. Every click first goes through the interstitial ad
 * check, then matching ids log an analytics event and run their action. Export and import need
 * flexibleOperator to report the SDK enabled; otherwise they navigate to the default route. An
 * unmatched id does nothing after the ad check.
 */
package app.quanovo

import androidx.core.os.bundleOf
import ads.AdvertHolder
import app.analytics.Analytics
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.saved.SavedFragment

suspend fun SavedFragment.onMenuClick(menuItemId: Int) {
    // requireNotNull throws IllegalArgumentException when no advert viewer is held, so no menu
    // action runs in that case.
    val context = requireNotNull(AdvertHolder.advertViewer)
    context.showInterstitialAdIfNeeded()

    if (menuItemId == R.id.filterList) {
        Analytics.instance.logEvent("SavedClearFiltersClick")

        viewModel.clearFilters()
    } else if (menuItemId == R.id.deleteAllData) {
        Analytics.instance.logEvent("SavedRemoveAllClick")

        routing.showDeleteAllConfirmationDialog()
    } else if (menuItemId == R.id.exportData) {
        Analytics.instance.logEvent("ExportAllDataClick")

        if (flexibleOperator.isSdkEnabled()) {
            // All saved places, before filtering, go to the export picker.
            routing.showExportTypePickerDialog(viewModel.selectedLatLng.value.orEmpty())
        } else {
            routing.navigateToDefault()
        }
    } else if (menuItemId == R.id.importData) {
        Analytics.instance.logEvent("ImportDataClick")

        if (flexibleOperator.isSdkEnabled()) {
            val allTypes = arrayOf("*/*")
            // The single wildcard MIME pattern lets any file type be picked, and runCatching
            // swallows any exception launch throws.
            runCatching { uriLauncher.launch(allTypes) }
        } else {
            routing.navigateToDefault()
        }
    } else if (menuItemId == R.id.sortList) {
        Analytics.instance.logEvent("OpenSortDataClick")

        routing.showSortDialog()
    } else if (menuItemId == R.id.filter) {
        Analytics.instance.logEvent("SavedOpenFilters")

        routing.navigate(R.id.filtersFragment, bundleOf())
    }
}
