/*
 * Checks that a DrawResultWithLocation holding a fully filled SavedLocationData survives being put
 * in a Bundle, written to a Parcel and read back, compared with equals. The place uses both photo
 * path forms, satellite info, a Bluetooth-sourced coordinate, an address and UTM mode, so nested
 * fields of many types take part in the round trip.
 */
package app.location4

import android.os.Bundle
import android.os.Parcel
import app.draw.DrawResult
import app.location.Bluetooth
import app.location.Coordinate
import app.location.LatLng2
import app.location.SatelliteInfo
import app.location.ValueWithAccuracy
import app.time.ExportTimestamp
import java.io.File
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SavedPlaceParcelTest {
    @Test
    fun photoResultWithSavedPlaceCrossesABundle() {
        val place = SavedLocationData(
            "id", "Hut", PhotoPath("/a.jpg", null), PhotoPath(null, "b.jpg"), true, ExportTimestamp(Instant.ofEpochSecond(99)),
            "hills", 250.0, SatelliteInfo(10, 7), Coordinate(LatLng2(46.5, 7.9), ExportTimestamp(Instant.ofEpochSecond(42)), null, Bluetooth("GNSS")),
            ValueWithAccuracy(2100.0, 3.0), 2095.5, LocationAddress("3800 Interlaken", "BE", "CH", null), LocationMode.UTM
        )
        val result = DrawResultWithLocation(DrawResult(File("/in.jpg"), File("/out.jpg"), 5L), place)

        val parcel = Parcel.obtain()
        Bundle().apply { putParcelable("drawResultWithLocationData", result) }.writeToParcel(parcel, 0)
        // The parcel must be rewound before reading; otherwise createFromParcel would start after
        // the written data.
        parcel.setDataPosition(0)
        // Setting the bundle's classLoader lets getParcelable resolve the app's Parcelable classes
        // when it unparcels the entry.
        val bundle = Bundle.CREATOR.createFromParcel(parcel).apply { classLoader = javaClass.classLoader }
        parcel.recycle()

        @Suppress("DEPRECATION")
        assertEquals(result, bundle.getParcelable<DrawResultWithLocation>("drawResultWithLocationData"))
    }
}
