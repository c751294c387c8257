/*
 * Checks that, with no Play store in the test process, loading the annual and monthly offers ends
 * in a failure result and the repository reports no purchase.
 */
package app.billing

import com.melralor.gps.coordinates.lite.TestProcess
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillingRepositoryTest {
    @Before
    fun startProcess() = TestProcess.start()

    @Test
    fun withoutAStoreTheOffersFailAndNothingIsPurchased() {
        val repository = requireNotNull(BillingRepository.instance)
        // The timeout turns a load that never answers into a test failure after 10 seconds instead
        // of a hang.
        val offers = runBlocking { withTimeout(10_000) { repository.loadAnnualMonthlyOffers() } }
        assertTrue(offers.isFailure)
        assertFalse(repository.hasAnyPurchase())
    }
}
