/*
 * As a SharedPreferences change listener, this class resends the user's unit choices whenever one
 * of four unit keys changes. saveUnits launches a coroutine on the process lifecycle scope that
 * reads the coordinate mode and the distance, altitude and speed units from AppSettings. It then
 * builds a UnitPreferences, encodes it to JSON and saves it through EventStore to the wear data
 * store. fetchValue is a plain read from that same store.
 */
package app.settings

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.lifecycleScope
import app.events2.EventStore
import app.files.AppSettings
import app.lifecycle2.AppLifecycleTracker
import app.lifecycle2.SettingsStore
import app.location.CoordinateFormat
import app.location4.LocationMode
import app.location4.UnitPreferences
import com.melralor.gps.coordinates.lite.R
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import sync.DataManager
import wear.connectivity.WearConnectivity

class UnitSettings(
    val context: Context,
    private val preferences: SharedPreferences,
    scopeProvider: AppLifecycleTracker,
    private val localStorage: AppSettings,
    val dataStore: WearConnectivity,
    private val dataManager: DataManager,
    json: Json.Default
) : SharedPreferences.OnSharedPreferenceChangeListener {

    // Held through their general types; the scope provider is narrowed again when launching
    private val scopeProvider: SettingsStore = scopeProvider
    val json: Json = json

    /**
     * Returns the store's Result as is, with no wrapping or fallback.
     */
    suspend fun fetchValue(key: String): Result<Any?> {
        return dataStore.fetch(key)
    }

    fun saveUnits() {
        // The constructor only accepts an AppLifecycleTracker, so this cast back from
        // SettingsStore holds. The process scope keeps the save running past any single screen.
        val scope = (scopeProvider as AppLifecycleTracker).processLifecycle.lifecycleScope

        scope.launch {
            // Collect the current unit choices
            val format = when (localStorage.getFilter()) {
                // Each LocationMode maps to the CoordinateFormat of the same name. Any other mode
                // yields null, which the elvis turns into Default.
                LocationMode.DD -> CoordinateFormat.DD
                LocationMode.DDM -> CoordinateFormat.DDM
                LocationMode.DMS -> CoordinateFormat.DMS
                LocationMode.UTM -> CoordinateFormat.UTM
                LocationMode.MGRS -> CoordinateFormat.MGRS
                LocationMode.Default -> CoordinateFormat.Default
                else -> null
            } ?: CoordinateFormat.Default

            // One getter serves all three units; only the resource key passed selects which one is
            // read.
            val distance = localStorage.getDistanceUnit(R.string.distance_unit)
            val altitude = localStorage.getDistanceUnit(R.string.altitude_unit)
            val speed = localStorage.getDistanceUnit(R.string.speed_unit)

            val units = UnitPreferences(
                mode = format,
                distance = distance,
                speed = speed,
                altitude = altitude
            )

            // Serialize the units and send them through the data store
            EventStore.save(
                store = dataStore,
                userId = context.getString(R.string.unit_settings_userid),
                json = json.encodeToString(UnitPreferences.serializer(), units)
            )
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // The set is rebuilt from resources on each callback. The grid mode key is included, so
        // changing the coordinate mode also triggers a save.
        val validKeys = setOf(
            context.getString(R.string.distance_unit),
            context.getString(R.string.altitude_unit),
            context.getString(R.string.pref_key_grid_mode),
            context.getString(R.string.speed_unit)
        )

        // A null key is not in the set, so nothing is saved. Each matching change launches its own
        // save, so rapid edits send several payloads.
        if (key in validKeys) saveUnits()
    }
}
