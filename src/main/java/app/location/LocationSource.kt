package app.location

import android.os.Parcelable

/**
 * Where a reading came from: Gps, Fused, Bluetooth(name), LatLngInput or AddressInput.
 * toRawString is the stored form that LocationInputParser reads back.
 */
sealed interface LocationSource : Parcelable {
    fun toRawString(): String
}
