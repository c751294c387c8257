package maps

import android.content.Context
import android.location.Address
import android.location.Geocoder
import app.location.LatLng2
import app.location4.LocationAddress
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Addresses of points and points of addresses, through the platform Geocoder. */
class AddressSource @Inject constructor(@ApplicationContext context: Context) {
    val geocoder = Geocoder(context)

    /** The first point the Geocoder finds for the text; a failure when it finds none. */
    suspend fun loadAddress(addressString: String): Result<LatLng2> = withContext(Dispatchers.IO) {
        runCatching {
            @Suppress("DEPRECATION")
            val address = geocoder.getFromLocationName(addressString, 1)?.firstOrNull()
            requireNotNull(address) { "No place found for $addressString" }
            LatLng2(address.latitude, address.longitude)
        }
    }

    /** The point's address, or null when the Geocoder has none. */
    suspend fun addressOf(latLng: LatLng2): LocationAddress? = withContext(Dispatchers.IO) {
        runCatching {
            @Suppress("DEPRECATION")
            geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)?.firstOrNull()?.toLocationAddress()
        }.getOrNull()
    }

    private fun Address.toLocationAddress() = LocationAddress(
        listOfNotNull(postalCode, locality).joinToString(" ").ifEmpty { null },
        adminArea,
        countryName,
        listOfNotNull(thoroughfare, subThoroughfare).joinToString(" ").ifEmpty { null }
    )
}
