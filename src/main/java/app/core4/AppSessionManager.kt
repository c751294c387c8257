/*
 * Builds shareable text for a location and, on a fragment-bound instance, asks the user to turn on
 * location services through the system settings prompt. The fragment constructor registers a
 * result launcher and a settings client. resolveLocationSettings then suspends until that prompt
 * closes, with the pending resumption held in queue so a second request made meanwhile gets the
 * current state at once. The injected constructor instead stores an application context and a
 * converter, which createLocationShare uses to turn coordinates and details into text. The same
 * untyped fields hold different objects depending on the constructor, so each method works only on
 * an instance built the matching way.
 */
package app.core4

import android.content.Context
import android.location.LocationManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.location.LocationManagerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import app.analytics.Analytics
import app.location.LatLng2
import app.location2.AllCoordinates
import app.location2.LocationDataView
import app.location2.SingleCoordinates
import app.location4.LocationData2
import app.location4.LocationMode
import app.location4.SavedLocationData
import app.location4.TitleDescription
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.SettingsClient
import com.melralor.gps.coordinates.lite.App
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import util.Util

class AppSessionManager {

    @JvmField
    var context: Any? = null

    @JvmField
    var store: Any? = null

    @JvmField
    var cache: Any? = null

    @JvmField
    var queue: Any? = null

    /**
     * Keeps the fragment in context, the launcher in store and the settings client in cache; queue
     * starts empty and later holds the waiting request's resume callback.
     */
    constructor(fragment: Fragment) {
        context = fragment
        store = fragment.registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
            // The prompt closed: the waiting request resumes and the slot is free again.
            (queue as (() -> Unit)?)?.invoke()
            queue = null
        }
        // requireNotNull throws IllegalArgumentException if the application instance is not yet
        // set.
        val app = requireNotNull(App.instance)
        cache = LocationServices.getSettingsClient(app.appContext)
    }

    @Inject
    constructor(@ApplicationContext context: Context, formatter: FragmentStore) {
        this.context = context
        queue = formatter
    }

    constructor()

    companion object {
        @JvmStatic
        fun buildMapsUrl(point: LatLng2): String {
            return "https://www.google.com/maps/search/?api=1&query=" + point.latitude + "," + point.longitude
        }
    }

    /**
     * Returns whether location is enabled. It returns at once when the fragment is not yet
     * CREATED, when location is already on or when no resolution intent exists; otherwise it
     * suspends until the prompt closes.
     */
    suspend fun resolveLocationSettings(): Any? {
        val fragment = context as Fragment
        if (!fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) || isGpsEnabled()) {
            return isGpsEnabled()
        }
        val pendingIntent = CommonUtils.resolveResolutionIntent(cache as SettingsClient) ?: return isGpsEnabled()
        return suspendCancellableCoroutine<Boolean> { continuation ->
            val onFinished: () -> Unit = { continuation.resume(isGpsEnabled()) }
            // Only starts a prompt when no other request is waiting and the fragment is still
            // CREATED; otherwise the caller resumes immediately with the current state.
            if (queue as (() -> Unit)? == null && fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                queue = onFinished
                val result = runCatching {
                    Analytics.logEvent("ShowGpsEnablerDialog")
                    @Suppress("UNCHECKED_CAST")
                    (store as ActivityResultLauncher<IntentSenderRequest>).launch(IntentSenderRequest.Builder(pendingIntent.intentSender).build())
                }
                // If launching throws, the stored callback resumes the caller right away and the
                // slot is cleared, so later requests are not stuck behind a prompt that never
                // opened.
                if (result.exceptionOrNull() != null) {
                    (queue as (() -> Unit)?)?.invoke()
                    queue = null
                }
            } else {
                onFinished()
            }
        }
    }

    /**
     * Yields two lines, each with the format name in parentheses, e.g. formatName "DD" with first
     * "48.85" gives a first line ending in " (DD): 48.85" and a newline.
     */
    fun formatCoordinateLines(first: String, second: String, formatName: String): String {
        val context = this.context as Context
        return context.getString(2132017763) + " (" + formatName + "): " + first + "\n" +
            context.getString(2132017796) + " (" + formatName + "): " + second + "\n"
    }

    /**
     * The converter's result picks the layout: AllCoordinates lists five formats in turn, and
     * SingleCoordinates lists one format followed by street, city, state and country lines. Both
     * end with the map search link and the details block.
     */
    fun createLocationShare(locationData: LocationData2): TitleDescription {
        val position = locationData.coordinate.latLng
        val coordinateFormat = locationData.locationMode
        val converter = queue as CoordinateConverter
        val converted = converter.convert(position, coordinateFormat)
        val details = converter.describe(locationData)
        val context = this.context as Context
        val text = when (converted) {
            is AllCoordinates -> {
                val point = locationData.coordinate.latLng
                formatCoordinateLines(converted.latitudeDD, converted.longitudeDD, LocationMode.DD.label()) +
                    formatCoordinateLines(converted.latitudeDDM, converted.longitudeDDM, LocationMode.DDM.label()) +
                    formatCoordinateLines(converted.latitudeDMS, converted.longitudeDMS, LocationMode.DMS.label()) +
                    formatCoordinateLines(converted.latitudeUTM, converted.longitudeUTM, LocationMode.UTM.label()) +
                    formatCoordinateLines(converted.latitudeMGRS, converted.longitudeMGRS, LocationMode.MGRS.label()) +
                    buildMapsUrl(point) + "\n\n" + formatDetails(details)
            }
            is SingleCoordinates -> {
                val point = locationData.coordinate.latLng
                formatCoordinateLines(converted.latitude, converted.longitude, converted.name) +
                    buildMapsUrl(point) + "\n\n" +
                    context.getString(2132018334) + ": " + details.street + "\n" +
                    context.getString(2132017393) + ": " + details.city + "\n" +
                    context.getString(2132018325) + ": " + details.state + "\n" +
                    context.getString(2132017486) + ": " + details.country + "\n\n" +
                    formatDetails(details)
            }
        }
        val builder = StringBuilder(text)
        // Only saved locations get the extra line with their formatted save date.
        if (locationData is SavedLocationData) {
            builder.append(context.getString(2132018174))
            builder.append(": ")
            builder.append(Util.formatDate(locationData.saveDate))
            builder.append("\n")
        }
        // The title comes from a second describe call on the same data.
        return TitleDescription(converter.describe(locationData).name, builder.toString())
    }

    fun formatDetails(details: LocationDataView): String {
        val context = this.context as Context
        return context.getString(2132017226) + ": " + details.altitude + "\n" +
            context.getString(2132017784) + ": " + details.latLngAccuracy + "\n" +
            context.getString(2132017787) + ": " + details.locationReadDate + "\n"
    }

    /**
     * The !! throws if the system returns no LocationManager.
     */
    fun isGpsEnabled(): Boolean {
        val app = requireNotNull(App.instance)
        return LocationManagerCompat.isLocationEnabled(app.appContext.getSystemService(LocationManager::class.java)!!)
    }


    /**
     * The cast holds only on an instance from the injected constructor, where queue is set to the
     * converter.
     */
    val locationFormatter: CoordinateConverter
        get() = queue as CoordinateConverter
}
