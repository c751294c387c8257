/*
 * Drives the premium screen, a BillingFragment, against a Mockito BillingClient put into
 * BillingRepository's connection. The mock answers product queries with an annual and a monthly
 * plan built from JSON, and answers purchase queries from a lambda the test can swap. A test can
 * therefore change what is owned and then call onPurchasesUpdated to make the screen react.
 * Purchases that must pass the signature check are signed with a fresh RSA key whose public half
 * replaces the repository's catalog.
 */
package app.billing

import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.QueryPurchasesParams
import androidx.recyclerview.widget.RecyclerView
import app.features.model.ActionItem
import app.features.model.StatusItem
import app.ui.list.BaseListAdapter
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import com.quanoria.android.apps.billing.lib.android.ui.main.BillingFragment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.util.Base64
import com.android.billingclient.api.Purchase
import java.security.KeyPairGenerator
import java.security.Signature
import org.mockito.Mockito.mockingDetails
import products.ProductCatalog
import security.DataVerifier
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.Mockito.any
import org.mockito.Mockito.doAnswer
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PremiumScreenTest {
    /**
     * Controllers of every activity a test starts, so stop can pause, stop and destroy each one.
     */
    private val activities = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    @Before
    fun startProcess() = TestProcess.start()

    /** Stopped, so the process is in the background again for the next test's app start. */
    @org.junit.After
    fun stop() = activities.forEach { it.pause().stop().destroy() }

    /**
     * Runs queued and delayed main-looper work up to 3 seconds ahead.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    private fun showScreen(): BillingFragment {
        val activity = TestProcess.themedActivity().setup().also { activities += it }.get()
        val fragment = BillingFragment()
        // commitNow attaches the fragment at once, so its view exists before idle() runs and
        // before the caller reads binding.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    private val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()

    /**
     * Builds ProductDetails through its declared String constructor, made accessible by
     * reflection, from JSON with one base plan and one recurring pricing phase. priceAmountMicros
     * is the price times 1,000,000, so 24_000_000 is 24.00.
     */
    private fun details(id: String, micros: Long, price: String, period: String): ProductDetails =
        ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }
            .newInstance("""{"productId":"$id","type":"subs","title":"$id","name":"$id","description":"",
                "subscriptionOfferDetails":[{"basePlanId":"$id","offerIdToken":"token-$id","offerTags":[],
                "pricingPhases":[{"priceAmountMicros":$micros,"priceCurrencyCode":"USD","formattedPrice":"$price",
                "billingPeriod":"$period","recurrenceMode":1}]}]}""")

    /** A store, handed to the repository, that offers both plans and answers [purchases]. */
    private fun store(purchases: () -> List<Purchase> = { emptyList() }): BillingClient {
        val client = mock(BillingClient::class.java)
        `when`(client.isReady).thenReturn(true)
        // Answers at once on the calling thread; the second argument is the listener that receives
        // both plans.
        doAnswer {
            (it.arguments[1] as ProductDetailsResponseListener).onProductDetailsResponse(ok, listOf(
                details(BillingRepository.ANNUAL, 24_000_000, "$24.00", "P1Y"),
                details(BillingRepository.MONTHLY, 4_000_000, "$4.00", "P1M")))
        }.`when`(client).queryProductDetailsAsync(any(), any())
        // The lambda is called on every query, so reassigning the test's purchases variable
        // changes the next answer without a new mock.
        doAnswer { (it.arguments[1] as PurchasesResponseListener).onQueryPurchasesResponse(ok, purchases()) }
            .`when`(client).queryPurchasesAsync(any(QueryPurchasesParams::class.java), any())
        `when`(client.launchBillingFlow(any(), any())).thenReturn(ok)
        // Setting the connection's client is what makes the repository use this mock, so it has to
        // happen before showScreen for the first load to reach it.
        requireNotNull(BillingRepository.instance).connection.client = client
        return client
    }

    /** A purchase of [product] that passes the signature check: this test gives the repository its own store key. */
    private fun signedPurchase(product: String): Purchase {
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val repository = requireNotNull(BillingRepository.instance)
        // The catalog field is replaced by one whose verifier holds this key pair's public key as
        // Base64, so only data signed with the matching private key below passes.
        BillingRepository::class.java.getDeclaredField("catalog").apply { isAccessible = true }
            .set(repository, ProductCatalog(repository.productIds, DataVerifier(Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP))))
        val json = """{"productId":"$product","purchaseState":0,"purchaseToken":"t","acknowledged":true}"""
        // The signature covers the exact JSON bytes handed to Purchase; changing either one breaks
        // verification.
        val signature = Signature.getInstance("SHA1withRSA").apply { initSign(keys.private); update(json.toByteArray()) }.sign()
        return Purchase(json, Base64.encodeToString(signature, Base64.NO_WRAP))
    }

    @Test
    fun loadsAgainOnlyWhenThePurchasesChangeAndSaysActiveOnlyForAPurchasedPlan() {
        var purchases = emptyList<Purchase>()
        val client = store { purchases }
        showScreen()
        // Counts the queryPurchasesAsync calls recorded on the mock so far. Equal counts before
        // and after 10 idle seconds show the screen does not query again on its own.
        val loads = { mockingDetails(client).invocations.count { it.method.name == "queryPurchasesAsync" } }
        val settled = loads()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(settled, loads())
        assertFalse(ShadowToast.showedToast("Your subscription is active."))

        // Paid, by this test's code: the store now answers a purchase of the annual plan.
        purchases = listOf(signedPurchase(BillingRepository.ANNUAL))
        // Tells the repository the purchases changed with an ok result and a null list, so the
        // signed annual purchase can only come from the store's next answer.
        requireNotNull(BillingRepository.instance).onPurchasesUpdated(ok, null)
        idle()
        assertTrue(ShadowToast.showedToast("Your subscription is active."))
        val paidLoads = loads()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(paidLoads, loads())

        // The purchase ends: the screen loads again and says nothing.
        val toasts = ShadowToast.shownToastCount()
        purchases = emptyList()
        requireNotNull(BillingRepository.instance).onPurchasesUpdated(ok, null)
        idle()
        // A higher count proves another query, and an unchanged toast count shows that nothing is
        // said when nothing is owned.
        assertTrue(loads() > paidLoads)
        assertEquals(toasts, ShadowToast.shownToastCount())
    }

    @Test
    fun showsBothOffersAndStartsThePurchaseFlowForTheChosenOne() {
        val client = store()

        val binding = showScreen().binding
        // Each price is the formattedPrice followed by the billing period, where P1Y reads "/
        // year" and P1M reads "/ 1 month".
        assertEquals("$24.00 / year", binding.firstText.text.toString())
        assertEquals("$4.00 / 1 month", binding.detailText.text.toString())
        // Twelve months at $4.00 cost $48.00, so the $24.00 annual plan saves 50%.
        assertEquals("Save 50% with the annual plan", binding.headerText.text.toString())

        binding.monthlyButton.performClick()
        binding.purchaseButton.performClick()
        idle()
        val params = ArgumentCaptor.forClass(BillingFlowParams::class.java)
        verify(client).launchBillingFlow(any(), params.capture())
        // zzh and zza are accessors on the captured params; single() also requires that exactly
        // one product was passed.
        val product = params.value.zzh().single() as BillingFlowParams.ProductDetailsParams
        assertEquals(BillingRepository.MONTHLY, product.zza().productId)
    }

    @Test
    fun restoreWithNothingBoughtSaysSo() {
        val binding = showScreen().binding
        // The features list below the offers: the header, then one row a feature.
        val features = (binding.root.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter as BaseListAdapter).items
        assertEquals(StatusItem("GPS Coordinates+", binding.root.context.getString(R.string.premium_features_subtitle)), features[0])
        assertEquals(listOf("No ads", "Export", "Detailed elevation", "Cloud sync", "Geofences"),
            features.drop(1).map { (it as ActionItem).data.title })
        binding.restoreButton.performClick()
        idle()
        // With nothing owned, the restore ends in the restore-error toast.
        assertEquals(binding.root.context.getString(R.string.error_subscription_restore), ShadowToast.getTextOfLatestToast())
    }
}
