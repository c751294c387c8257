package app.maps.callbacks

import app.location.AddressInput
import app.location.Bluetooth
import app.location.Fused
import app.location.Gps
import app.location.LatLngInput
import app.location.LocationSource

/**
 * The stored text of a LocationSource, the form LocationInputParser reads back.
 */
object TextBindingAdapter {
    fun stringify(source: LocationSource): String = when (source) {
        AddressInput -> "AddressInput"
        is Bluetooth -> "Bluetooth;${source.name}"
        Fused -> "Fused"
        Gps -> "Gps"
        LatLngInput -> "LatLngInput"
    }

    /** A size in megabytes with one decimal, e.g. 3.0. */
    fun formatMegabytes(megabytes: Double): String = String.format(java.util.Locale.US, "%.1f", megabytes)
}
