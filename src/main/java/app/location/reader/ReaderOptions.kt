package app.location.reader

import android.content.Context

/** Fused provider priority: high accuracy, balanced, low power (by ordinal). */
enum class LocationPriority { HighAccuracy, Balanced, LowPower }

/** GPS provider request quality: high accuracy, balanced, low power (by ordinal). */
enum class LocationQuality { HighAccuracy, Balanced, LowPower }

/**
 * What a reading carries beyond the coordinate: the fix's altitude, the altitude recorded from the
 * receiver's sentences, and the satellite counts.
 */
data class ReadOptions(
    val altitude: Boolean = true,
    val altitudeApi: Boolean = true,
    val satellites: Boolean = true
)

typealias HaloContext = Context

/** What the reader was built with. */
class ReaderConfig(val context: HaloContext)

/** The reader uses the device's location (fused or GPS provider). */
fun ReaderType.isEnabled(): Boolean = this is FusedReaderType || this is GpsReaderType

/** The reader uses a Bluetooth GPS receiver. */
fun ReaderType.isSupported(): Boolean = this is BluetoothReaderType
