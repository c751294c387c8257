package app.core4

import android.content.Context
import android.content.SharedPreferences
import app.filter.AltitudeRange
import app.filter.ContainsNotification
import app.filter.ContainsPhoto
import app.filter.ContainsPhrase
import app.filter.DateRange
import app.filter.Distance
import app.filter.FilterItem
import com.melralor.gps.coordinates.lite.App
import kotlinx.datetime.LocalDate

/**
 * The saved-places filters in memory and the preferences that FilterStore saves them to; the first
 * read loads them back from the keys saved under "dataFilters".
 */
class FilterHolder(val kind: Int) {
    val preferences: Any
        get() = App.instance!!.appContext.let { it.getSharedPreferences(it.packageName + "_preferences", Context.MODE_PRIVATE) }

    private var loaded: Set<FilterItem>? = null

    var filters: Set<FilterItem>
        get() = loaded ?: (preferences as SharedPreferences).getStringSet("dataFilters", null).orEmpty()
            .mapNotNull(::parse).toSet().also { loaded = it }
        set(value) { loaded = value }

    fun filterItems(): Set<FilterItem> = filters

    /** Reads one key as FilterStore writes it ("Altitude;from;to", "ContainsPhoto", …; "null" for an open end). */
    private fun parse(key: String): FilterItem? {
        val parts = key.split(';')
        val from = parts.getOrNull(1)
        val to = parts.getOrNull(2)
        return when (parts[0]) {
            "Altitude" -> AltitudeRange(from?.toDoubleOrNull(), to?.toDoubleOrNull())
            "ContainsPhoto" -> ContainsPhoto
            "ContainsPhrase" -> ContainsPhrase(key.substringAfter(';'))
            "Distance" -> Distance(from?.toDoubleOrNull(), to?.toDoubleOrNull())
            "FromDate" -> DateRange(from?.takeIf { it != "null" }?.let(LocalDate::parse), to?.takeIf { it != "null" }?.let(LocalDate::parse))
            "ContainsNotification" -> ContainsNotification
            else -> null
        }
    }
}
