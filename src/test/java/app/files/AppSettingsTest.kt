/*
 * Tests AppSettings over plain SharedPreferences files, one named per case, so no case sees
 * another's values. It covers the units chosen on first start from the device's country, and the
 * location reader parameters derived from the accuracy level and reader choice. It also checks
 * that keep-screen-on and one-click copy are read from separate keys.
 */
package app.files

import android.content.Context
import app.location.DistanceUnit
import app.location.reader.AccuracyLevel
import app.location.reader.BluetoothReaderType
import app.location.reader.FusedReaderType
import app.location.reader.GpsReaderType
import app.startup.AppInitializer
import com.melralor.gps.coordinates.lite.R
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppSettingsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Each new name opens an empty preferences file and so acts like a fresh install.
     */
    private fun settings(name: String) =
        AppSettings(context, context.getSharedPreferences(name, Context.MODE_PRIVATE), AppInitializer(context))

    @Test
    fun firstStartSetsUnitsByCountry() {
        // Only the US gets yards and Great Britain feet; the other countries get metres, and all
        // three unit keys must agree.
        val expected = mapOf("en-rUS" to DistanceUnit.Yard, "en-rGB" to DistanceUnit.Foot, "ja-rJP" to DistanceUnit.Meter, "de-rDE" to DistanceUnit.Meter)
        for ((qualifiers, unit) in expected) {
            // The locale is changed before the settings are built, and the file is named after the
            // qualifiers, so each country starts empty.
            RuntimeEnvironment.setQualifiers(qualifiers)
            val settings = settings(qualifiers)
            for (key in listOf(R.string.settings_distance_unit, R.string.settings_altitude_unit, R.string.settings_altitude_accuracy_unit)) {
                assertEquals(qualifiers, unit, settings.getDistanceUnit(key))
            }
        }
        // Only the first start sets them: a later start in another country keeps the user's units.
        RuntimeEnvironment.setQualifiers("en-rUS")
        // The de-rDE file already holds metres from the loop, so a US locale at a later start
        // leaves it unchanged.
        assertEquals(DistanceUnit.Meter, settings("de-rDE").getDistanceUnit(R.string.settings_distance_unit))
    }

    @Test
    fun readerParametersFollowAccuracyAndReader() {
        val settings = settings("reader")
        // The choices are stored as strings, as list preferences keep them, and getLocationConfig
        // parses them.
        val edit = { key: Int, value: String -> settings.preferences.edit().putString(context.getString(key), value).commit() }

        // With nothing stored: fused reader at high accuracy, one second and zero metres.
        var params = settings.getLocationConfig()
        assertEquals(FusedReaderType(AccuracyLevel.High), params.type)
        assertEquals(1.seconds, params.minTimeInterval)
        assertEquals(0.0, params.minDistanceInterval, 0.0)

        // Accuracy "1" gives Medium with 10 s and 5 m, and reader "1" selects the GPS reader.
        edit(R.string.settings_accuracy_level, "1")
        edit(R.string.settings_location_reader, "1")
        params = settings.getLocationConfig()
        assertEquals(GpsReaderType(AccuracyLevel.Medium), params.type)
        assertEquals(10.seconds, params.minTimeInterval)
        assertEquals(5.0, params.minDistanceInterval, 0.0)

        // Accuracy "2" gives one minute and 50 m, and reader "2" selects Bluetooth with the device
        // taken from the address key.
        edit(R.string.settings_accuracy_level, "2")
        edit(R.string.settings_location_reader, "2")
        edit(R.string.settings_bluetooth_address, "GNSS 100")
        params = settings.getLocationConfig()
        assertEquals(BluetoothReaderType("GNSS 100"), params.type)
        assertEquals(1.minutes, params.minTimeInterval)
        assertEquals(50.0, params.minDistanceInterval, 0.0)
    }

    @Test
    fun keepScreenOnAndOneClickCopyAreSeparateSettings() {
        val settings = settings("screen")
        settings.preferences.edit().putBoolean(context.getString(R.string.settings_one_click_copy), true).commit()
        assertFalse(settings.isKeepScreenOn())
        // Turning on one-click copy leaves keep-screen-on off, while isLongClickEnabled follows
        // the one-click key.
        assertTrue(settings.isLongClickEnabled())
        settings.preferences.edit().putBoolean(context.getString(R.string.keep_screen_on), true).commit()
        assertTrue(settings.isKeepScreenOn())
    }
}
