/*
 * Reads and writes the app's user settings in a SharedPreferences store, turning stored strings,
 * booleans and floats into typed values with fixed fallbacks. Keys are string resources resolved
 * through context, so callers pass resource ids rather than raw keys. Construction runs a one-time
 * first-launch step that seeds the distance units from the device locale's country. Derived
 * getters build on simpler ones: getLocationConfig combines the accuracy level with the reader
 * choice, and reportUserProperties re-reads most settings and pushes them to Analytics.tracker as
 * user properties.
 */
package app.files

import android.content.Context
import android.content.SharedPreferences
import androidx.core.os.ConfigurationCompat
import app.analytics.Analytics
import app.camera.PhotoCaptureMode
import app.location.DistanceUnit
import app.location.reader.AccuracyLevel
import app.location.reader.AlternateReaderType
import app.location.reader.BluetoothReaderType
import app.location.reader.DefaultReaderType
import app.location.reader.ReaderParams
import app.location4.LocationMode
import app.location4.MapType
import app.location4.PhotoSource
import app.location4.SortType
import app.startup.AppInitializer
import app.units.parseChartEntriesKey
import com.melralor.gps.coordinates.lite.R
import java.util.Locale
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

class AppSettings(
    val context: Context,
    val preferences: SharedPreferences,
    initializer: AppInitializer
) {

    /**
     * Runs during construction, so the unit defaults are written before any getter can read them.
     */
    init {
        setDefaultUnits(initializer)
    }

    /**
     * The body runs only while the app_loaded flag is absent, since it is read with a default of
     * true. The flag is set to false and committed first, so the seeding happens at most once,
     * even if locale detection throws or finds nothing.
     */
    private fun setDefaultUnits(initializer: AppInitializer) {
        val appLoadedKey = context.getString(R.string.app_loaded)
        val isFirstLoad = preferences.getBoolean(appLoadedKey, true)
        if (isFirstLoad) {
            val editor = preferences.edit()
            editor.putBoolean(appLoadedKey, false)
            editor.commit()
            // isO3Country throws for a locale whose country has no three-letter code. runCatching
            // turns that into null, which leaves the units unset. Lowercasing with Locale.ROOT
            // keeps the comparison independent of the device language.
            val countryCode = kotlin.runCatching {
                ConfigurationCompat.getLocales(initializer.context.resources.configuration)[0]
                    ?.isO3Country?.lowercase(Locale.ROOT)
            }.getOrNull()
            // A locale without a country gives an empty code, which the length check drops. Only
            // "usa" and "gbr" change anything; every other country keeps getDistanceUnit's
            // fallback of meters.
            countryCode?.takeIf { it.length == 3 }?.let {
                when (it) {
                    "usa" -> {
                        // Stored as text because getDistanceUnit parses it with toIntOrNull: "5"
                        // reads back as DistanceUnit.Yard for altitude accuracy, altitude and
                        // distance alike.
                        val newUnit = "5"
                        val unitEditor = preferences.edit()
                        unitEditor.putString(
                            context.getString(R.string.settings_altitude_accuracy_unit),
                            newUnit
                        )
                        unitEditor.putString(
                            context.getString(R.string.settings_altitude_unit),
                            newUnit
                        )
                        unitEditor.putString(
                            context.getString(R.string.settings_distance_unit),
                            newUnit
                        )
                        // commit writes synchronously, so the units are stored before the
                        // constructor returns.
                        unitEditor.commit()
                    }
                    "gbr" -> {
                        applyDefaultUnits()
                    }
                }
            }
        }
    }

    /**
     * Any value that LocationMode.fromKey cannot match falls back to LocationMode.ALL.
     */
    fun getFilter(): LocationMode {
        return LocationMode.fromKey(
            preferences.getString(
                context.getString(R.string.settings_list_filter),
                null
            ).toString()
        ) ?: LocationMode.ALL
    }

    /**
     * Stored names are matched exactly and case-sensitively; an absent or unknown value gives
     * MapType.Normal.
     */
    fun getMapType(): MapType {
        return when (
            preferences.getString(
                context.getString(R.string.map_type_saved),
                null
            )
        ) {
            "NORMAL" -> MapType.Normal
            "TERRAIN" -> MapType.Terrain
            "SATELLITE" -> MapType.Satellite
            "HYBRID" -> MapType.Hybrid
            else -> MapType.Normal
        }
    }

    /**
     * An absent or unrecognized value gives SortType.NewToOld.
     */
    fun getSortType(): SortType {
        return when (
            preferences.getString(
                context.getString(R.string.locations_sort),
                null
            )
        ) {
            "A_TO_Z" -> SortType.AToZ
            "Z_TO_A" -> SortType.ZToA
            "NEW_TO_OLD" -> SortType.NewToOld
            "OLD_TO_NEW" -> SortType.OldToNew
            "DISTANCE_ASC" -> SortType.DistanceAsc
            "DISTANCE_DESC" -> SortType.DistanceDesc
            else -> SortType.NewToOld
        }
    }

    /**
     * Falls back to zoom level 14 when nothing has been saved.
     */
    fun getDefaultMapZoom(): Float {
        return preferences.getFloat(
            context.getString(R.string.settings_default_map_zoom),
            14.0f
        )
    }

    /**
     * id is the string resource of the preference key, so one mapping serves the altitude,
     * altitude-accuracy and distance units. For example, stored "3" gives NauticalMile, while
     * unset, "0" or non-numeric text gives Meter.
     */
    fun getDistanceUnit(id: Int): DistanceUnit {
        return when (
            getPreferenceValue(id)
                ?.toIntOrNull()
        ) {
            1 -> DistanceUnit.Kilometer
            2 -> DistanceUnit.Mile
            3 -> DistanceUnit.NauticalMile
            4 -> DistanceUnit.Foot
            5 -> DistanceUnit.Yard
            else -> DistanceUnit.Meter
        }
    }

    /**
     * Unset or any code other than 1 and 2 gives PhotoSource.FilledImage.
     */
    fun getImageSaveMode(): PhotoSource {
        return when (
            getPreferenceValue(R.string.settings_image_save_mode)
                ?.toIntOrNull()
        ) {
            1 -> PhotoSource.ClearImage
            2 -> PhotoSource.NoImage
            else -> PhotoSource.FilledImage
        }
    }

    /**
     * Codes count down in accuracy: unset or 0 means High, 1 Medium and 2 Low.
     */
    fun getAccuracyLevel(): AccuracyLevel {
        return when (
            getPreferenceValue(R.string.settings_accuracy_level)
                ?.toIntOrNull()
        ) {
            1 -> AccuracyLevel.Medium
            2 -> AccuracyLevel.Low
            else -> AccuracyLevel.High
        }
    }

    fun isKeepScreenOn(): Boolean {
        return preferences.getBoolean(context.getString(R.string.keep_screen_on), false)
    }

    /**
     * Reads the one-click copy flag, which is false when unset.
     */
    fun isLongClickEnabled(): Boolean {
        return preferences.getBoolean(context.getString(R.string.settings_one_click_copy), false)
    }

    /**
     * Turns a stored quality code into a scale factor: 0 gives 1.0, 1 gives 0.8, 2 gives 0.6 and 3
     * gives 0.4. Unset or any other code also gives 0.8.
     */
    fun getPhotoQuality(): Double {
        return when (
            getPreferenceValue(R.string.settings_photo_quality)
                ?.toIntOrNull()
        ) {
            0 -> 1.0
            1 -> 0.8
            2 -> 0.6
            3 -> 0.4
            else -> 0.8
        }
    }

    /**
     * Derives reader parameters from the accuracy level and the chosen reader. For example, Medium
     * with no reader code gives DefaultReaderType(Medium), a 10-second minimum interval and a 5.0
     * minimum distance. getAccuracyLevel is read from preferences again for each use.
     */
    fun getLocationConfig(): ReaderParams {
        val refreshDuration = when (getAccuracyLevel()) {
            AccuracyLevel.High -> 1.seconds
            AccuracyLevel.Medium -> 10.seconds
            AccuracyLevel.Low -> 1.minutes
        }
        val accuracy = when (getAccuracyLevel()) {
            AccuracyLevel.High -> 0.0
            AccuracyLevel.Medium -> 5.0
            AccuracyLevel.Low -> 50.0
        }
        // Reader code 1 picks the alternate reader, and 2 picks a Bluetooth reader addressed by
        // the stored settings_bluetooth_address. Unset or any other code uses the default reader.
        val readerType = when (
            getPreferenceValue(R.string.settings_location_reader)
                ?.toIntOrNull()
        ) {
            1 -> AlternateReaderType(getAccuracyLevel())
            2 -> BluetoothReaderType(
                getPreferenceValue(R.string.settings_bluetooth_address).toString()
            )
            else -> DefaultReaderType(getAccuracyLevel())
        }
        return ReaderParams(
            type = readerType,
            minTimeInterval = refreshDuration,
            minDistanceInterval = accuracy
        )
    }

    /**
     * Alias of getLocationConfig; sortType and mapZoom below likewise only forward to their
     * getters.
     */
    fun getLocationParams(): ReaderParams = getLocationConfig()

    fun sortType(): SortType = getSortType()

    fun mapZoom(): Float = getDefaultMapZoom()

    fun saveFilter(mode: LocationMode) {
        preferences.edit().putString(context.getString(R.string.settings_list_filter), mode.name).apply()
    }

    /**
     * Boolean access keyed by a string resource id. saveTo uses apply, so its write is
     * asynchronous, unlike the commit calls in the unit defaults.
     */
    fun get(id: Int, default: Boolean): Boolean = preferences.getBoolean(context.getString(id), default)

    fun saveTo(id: Int, value: Boolean) {
        preferences.edit().putBoolean(context.getString(id), value).apply()
    }

    /**
     * Returns null when the key is unset. The getters that parse it treat null like any unparsable
     * value and take their else branch.
     */
    fun getPreferenceValue(id: Int): String? {
        return preferences.getString(context.getString(id), null)
    }

    /**
     * Pushes the current settings to Analytics.tracker one property at a time, reading each
     * through the same getters the app uses, so reported values carry the same fallbacks. The
     * whens over PhotoSource, SortType and MapType are exhaustive, so adding a constant stops
     * compilation until a label is added here.
     */
    fun reportUserProperties() {
        val altitudeUnit = getDistanceUnit(R.string.settings_altitude_unit)
        Analytics.tracker.setUserProperty(
            "AltitudeUnit",
            altitudeUnit.parseChartEntriesKey()
        )
        val distanceUnit = getDistanceUnit(R.string.settings_distance_unit)
        Analytics.tracker.setUserProperty(
            "DistanceUnit",
            distanceUnit.parseChartEntriesKey()
        )
        val altitudeAccuracyUnit = getDistanceUnit(R.string.settings_altitude_accuracy_unit)
        Analytics.tracker.setUserProperty(
            "AccuracyUnit",
            altitudeAccuracyUnit.parseChartEntriesKey()
        )
        val photoQuality = getPhotoQuality()
        Analytics.tracker.setUserProperty(
            "PhotoQuality",
            photoQuality
        )
        val imageSaveMode = when (getImageSaveMode()) {
            PhotoSource.FilledImage -> "FilledImage"
            PhotoSource.ClearImage -> "ClearImage"
            PhotoSource.NoImage -> "NoImage"
        }
        Analytics.tracker.setUserProperty(
            "ImageSaveMode",
            imageSaveMode
        )
        val sortType = when (getSortType()) {
            SortType.AToZ -> "AToZ"
            SortType.ZToA -> "ZToA"
            SortType.NewToOld -> "NewToOld"
            SortType.OldToNew -> "OldToNew"
            SortType.DistanceAsc -> "DistanceAsc"
            SortType.DistanceDesc -> "DistanceDesc"
        }
        Analytics.tracker.setUserProperty(
            "SortType",
            sortType
        )
        val mapType = when (getMapType()) {
            MapType.Normal -> "Normal"
            MapType.Satellite -> "Satellite"
            MapType.Terrain -> "Terrain"
            MapType.Hybrid -> "Hybrid"
        }
        Analytics.tracker.setUserProperty(
            "MapType",
            mapType
        )
        // True whenever any string is stored, including an empty one; the number itself is not
        // sent.
        val hasSosPhone = preferences.getString(
            context.getString(R.string.settings_sos_phone_number),
            null
        ) != null
        Analytics.tracker.setUserProperty(
            "HasSosPhoneNumber",
            hasSosPhone
        )
        val hasSosMessage = preferences.getString(
            context.getString(R.string.settings_sos_message),
            null
        ) != null
        Analytics.tracker.setUserProperty(
            "HasSosMessage",
            hasSosMessage
        )
        val hasKeepScreenOn = preferences.getBoolean(
            context.getString(R.string.keep_screen_on),
            false
        )
        Analytics.tracker.setUserProperty(
            "HasKeepScreenOn",
            hasKeepScreenOn
        )
        // Defaults to true when the save_clear_photos key has never been written.
        val saveClearImage = preferences.getBoolean(
            context.getString(R.string.save_clear_photos),
            true
        )
        Analytics.tracker.setUserProperty(
            "SaveClearImage",
            saveClearImage
        )
        val oneClickCopy = isLongClickEnabled()
        Analytics.tracker.setUserProperty(
            "OneClickCopyCoordinates",
            oneClickCopy
        )
        // Only code 0 means the system camera; unset or any other value counts as capture inside
        // the app.
        val captureMode = when (getPreferenceValue(R.string.settings_image_capture_mode)?.toIntOrNull()) {
            0 -> PhotoCaptureMode.SystemCamera
            else -> PhotoCaptureMode.InsideTheApp
        }
        Analytics.tracker.setUserProperty(
            "TextPhotoCaptureMode",
            when (captureMode) {
                PhotoCaptureMode.SystemCamera -> "SystemCamera"
                PhotoCaptureMode.InsideTheApp -> "InsideTheApp"
            }
        )
        val defaultMapZoom = getDefaultMapZoom()
        Analytics.tracker.setUserProperty(
            "DefaultMapZoomLevel",
            defaultMapZoom
        )
    }

    /**
     * Sets the altitude accuracy, altitude and distance units to "4", which getDistanceUnit reads
     * back as DistanceUnit.Foot, and commits synchronously. The first-launch step calls it for
     * "gbr".
     */
    fun applyDefaultUnits() {
        val editor = preferences.edit()
        val newUnit = "4"
        editor.putString(
            context.getString(R.string.settings_altitude_accuracy_unit),
            newUnit
        )
        editor.putString(context.getString(R.string.settings_altitude_unit), newUnit)
        editor.putString(context.getString(R.string.settings_distance_unit), newUnit)
        editor.commit()
    }
}
