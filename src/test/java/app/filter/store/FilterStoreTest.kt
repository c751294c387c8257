/*
 * Saves one filter of each kind through FilterStore. It checks that a registered observer hears of
 * the save and that currentFilters returns the same set. FilterHolder, built as a new process
 * would build it, must then rebuild that set from preferences.
 */
package app.filter.store

import app.core4.FilterHolder
import app.filter.AltitudeRange
import app.filter.ContainsNotification
import app.filter.ContainsPhoto
import app.filter.ContainsPhrase
import app.filter.DateRange
import app.filter.Distance
import com.melralor.gps.coordinates.lite.TestProcess
import kotlinx.datetime.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FilterStoreTest {
    @Test
    fun savedFiltersReachObserversAndComeBackFromPreferences() {
        TestProcess.start()
        // Open ranges with a null bound and a phrase containing a semicolon must each come back
        // from storage as written.
        val filters = setOf(AltitudeRange(100.0, null), Distance(null, 2500.0), ContainsPhrase("lake;north"),
            ContainsPhoto, ContainsNotification, DateRange(LocalDate(2024, 5, 1), null))
        var told = 0
        val observer = object : FilterObserver { override fun onFiltersChanged() { told++ } }
        FilterStore.addOnChangeListener(observer)
        FilterStore.saveFilters(filters)
        // The observer is removed before setFilters, so told counts only the notice from
        // saveFilters.
        FilterStore.removeOnChangeListener(observer)
        FilterStore.setFilters(filters)

        assertEquals(1, told)
        assertEquals(filters, FilterStore.currentFilters())
        // A new process reads the saved keys back.
        assertEquals(filters, FilterHolder(17).filters)
    }
}
