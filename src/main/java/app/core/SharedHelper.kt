package app.core

import android.content.Context
import app.core4.FragmentStore
import app.location4.LocationData2
import com.melralor.gps.coordinates.lite.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** One text a place can put on a photo: the key the styles name it by, its label and its value. */
data class DisplayItem(val key: String, val label: String, val value: String)

/** The texts of a place that the text-on-photo styles show (camera flow and photo saver). */
class SharedHelper @Inject constructor(
    @ApplicationContext private val context: Context,
    private val formatter: FragmentStore
) {
    /** The place's coordinates, altitude, accuracy, read time and address, as its details show them. */
    fun getDisplayItems(locationData: LocationData2): List<DisplayItem> {
        val view = formatter.describe(locationData)
        return listOf(
            DisplayItem("latitude", context.getString(R.string.latitude), view.latitude),
            DisplayItem("longitude", context.getString(R.string.longitude), view.longitude),
            DisplayItem("altitude", context.getString(R.string.altitude), view.altitude),
            DisplayItem("accuracy", context.getString(R.string.location_accuracy), view.latLngAccuracy),
            DisplayItem("date", context.getString(R.string.location_read_date), view.locationReadDate),
            DisplayItem("street", context.getString(R.string.street), view.street),
            DisplayItem("city", context.getString(R.string.city), view.city),
            DisplayItem("state", context.getString(R.string.state), view.state),
            DisplayItem("country", context.getString(R.string.country), view.country)
        )
    }
}
