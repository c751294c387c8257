/*
 * Maps a location source to the provider label shown to users, and formats export timestamps as
 * medium localized date-times.
 */
package util

import app.files.AppSettings
import app.location.AddressInput
import app.location.Bluetooth
import app.location.Fused
import app.location.Gps
import app.location.LatLngInput
import app.location.LocationSource
import app.time.ExportTimestamp
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import javax.inject.Inject

/**
 * The settings and text helpers the location mapper reads.
 */
class Util @Inject constructor(val settings: AppSettings) {
    /**
     * The when has no else, so LocationSource's subtypes must all be listed here. A Bluetooth
     * source named X gives "Bluetooth (X)".
     */
    fun formatProvider(source: LocationSource): String = when (source) {
        Gps -> "GPS"
        Fused -> "Fused"
        is Bluetooth -> "Bluetooth (${source.name})"
        LatLngInput -> "LatLng"
        AddressInput -> "Address"
    }

    companion object {
        /**
         * JvmStatic lets Java call Util.formatDate directly. withZone supplies the device's time
         * zone for the date fields.
         */
        @JvmStatic
        fun formatDate(timestamp: ExportTimestamp): String =
            DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM).withZone(ZoneId.systemDefault()).format(timestamp.value)
    }
}
