package app.gnss

import android.location.GpsStatus
import android.location.OnNmeaMessageListener
import androidx.core.location.GnssStatusCompat
import app.location.SatelliteInfo

/** Hands each NMEA sentence with its timestamp on (API 24 and later). */
class NmeaMessageListener(private val onMessage: (Long, String) -> Unit) : OnNmeaMessageListener {
    override fun onNmeaMessage(message: String, timestamp: Long) = onMessage(timestamp, message)
}

/** Hands each NMEA sentence with its timestamp on (before API 24). */
@Suppress("DEPRECATION")
class LegacyNmeaListener(private val onMessage: (Long, String) -> Unit) : GpsStatus.NmeaListener {
    override fun onNmeaReceived(timestamp: Long, nmea: String) = onMessage(timestamp, nmea)
}

/** Counts the satellites in view and those used in the fix. */
class SatelliteStatusCallback(private val onInfo: (SatelliteInfo) -> Unit) : GnssStatusCompat.Callback() {
    override fun onSatelliteStatusChanged(status: GnssStatusCompat) {
        val count = status.satelliteCount
        onInfo(SatelliteInfo(count, (0 until count).count { status.usedInFix(it) }))
    }
}
