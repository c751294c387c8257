/*
 * Exercises the billing facade reached through FlexibleOperator.instance. With no store, premium
 * stays closed until a test writes a purchase straight into BillingRepository, and that one write
 * must reach both the settings listener and the purchase listener. sortLocations is checked for
 * every SortType against three saved places and a current position.
 */
package app.billing

import app.billing.util.FlexibleOperator
import app.feature.PurchaseListener
import app.location.Bluetooth
import app.location.Coordinate
import app.location.LatLng2
import app.location.LocationData
import app.location4.LocationAddress
import app.location4.LocationMode
import app.location4.PhotoPath
import app.location4.SavedLocationData
import app.location4.SortType
import app.time.ExportTimestamp
import android.location.Location
import com.android.billingclient.api.Purchase
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.SettingsListener

@RunWith(RobolectricTestRunner::class)
class BillingFacadeTest {
    /**
     * A getter, so each use reads the instance current at that moment.
     */
    private val billing get() = requireNotNull(FlexibleOperator.instance)

    @Test
    fun premiumIsClosedWithoutAStoreAndOpensWhenATestSetsPaid() {
        assertFalse(billing.isSdkEnabled() || billing.isPurchased() || billing.isEnabled())
        val told = mutableListOf<String>()
        billing.addListener(object : SettingsListener { override fun onSettingsChanged() { told += "settings" } })
        billing.addPurchaseListener(object : PurchaseListener { override fun onPurchaseChanged() { told += "purchase" } })

        // This assignment is the only change, so the three flags turning true and both listener
        // calls must all follow from it.
        requireNotNull(BillingRepository.instance).purchases = listOf(paid())

        assertTrue(billing.isSdkEnabled() && billing.isPurchased() && billing.isEnabled())
        // Sorted because the order in which the two listeners are told is not part of the check.
        assertEquals(listOf("purchase", "settings"), told.sorted())
    }

    @Test
    fun sortLocationsOrdersByNameDateAndDistance() {
        // Saved at seconds 2, 3 and 1 and at latitudes 47.0, 46.1 and 46.5, all at longitude 7.0.
        // From the position at 46.0, 7.0 that puts C 0.1°, a 0.5° and b 1.0° away, so nearest
        // first gives "Cab" and farthest first gives "baC".
        val places = listOf(place("b", 2, 47.0), place("C", 3, 46.1), place("a", 1, 46.5))
        val here = LocationData(Coordinate(LatLng2(46.0, 7.0), stamp(0), null, Bluetooth("x")), null, null, null, null, null, null, Location("x"))
        // One string for each SortType in declaration order. Name order and saved-time order both
        // give "abC" or its reverse, and "abC" putting C after b shows names are compared without
        // regard to case.
        val names = SortType.entries.map { type -> billing.sortLocations(places, sdk = here, sortType = type).joinToString("") { it.name!! } }
        assertEquals(listOf("abC", "Cba", "Cba", "abC", "Cab", "baC"), names)
        // With no current position the distance sort keeps the input order b, C, a.
        assertEquals("bCa", billing.sortLocations(places, null, SortType.DistanceAsc).joinToString("") { it.name!! })
    }

    private fun stamp(seconds: Long) = ExportTimestamp(Instant.ofEpochSecond(seconds))

    private fun place(name: String, saved: Long, latitude: Double) = SavedLocationData(
        name, name, PhotoPath(null, null), PhotoPath(null, null), false, stamp(saved), null, null, null,
        Coordinate(LatLng2(latitude, 7.0), stamp(saved), null, Bluetooth("x")), null, null,
        LocationAddress(null, null, null, null), LocationMode.UTM
    )

    companion object {
        /** A purchase that only a test can hand the repository: the store gives none here. */
        fun paid() = Purchase("""{"productId":"premium","purchaseState":0,"purchaseToken":"t","acknowledged":true}""", "")
    }
}
