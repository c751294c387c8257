package app.billing

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.ads.assertNoError
import app.ads.isOwned
import app.ads.isPurchased
import app.feature.PurchaseListener
import app.features.model.ActionData
import app.features.model.ActionIcon
import app.lifecycle2.AppLifecycleTracker
import billing.BillingConnection
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.melralor.gps.coordinates.lite.R
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.launch
import offers.Offer
import offers.OfferPair
import offers.OfferStatus
import products.ProductCatalog
import security.DataVerifier
import subscription.ActiveSubscription
import kotlin.reflect.KClass

/**
 * The app's subscription state from the store: the annual and monthly plans, the purchases last
 * read, and who is told when they change. The billing operations are those of the merged
 * ads/client/BillingManager.kt, on the real billing client. Without a store nothing is read, so
 * nothing is purchased.
 */
class BillingRepository(val context: Context) : PurchasesUpdatedListener {
    val productIds: Set<String> = setOf(ANNUAL, MONTHLY)

    // The app ships no store key, so no purchase passes the signature check here.
    private val catalog = ProductCatalog(productIds, DataVerifier(""))

    val connection = BillingConnection(context, this, ::handleBillingSetupResult)

    val listeners: MutableSet<PurchaseListener> = CopyOnWriteArraySet()

    // The links of the Premium screen, the same pages as the legal dialog's.
    val privacyPolicyUrl = "https://developer.example/legal/privacy/app"
    val termsUrl = "https://developer.example/legal/terms/app"

    /** A screen that the Premium screen shows in place of the features list; none is set. */
    val cachedState: KClass<out Fragment>? = null

    /** The premium features that the Premium screen lists. */
    val resultList = arrayListOf(
        R.string.premium_no_ads to R.string.premium_no_ads_text,
        R.string.premium_export to R.string.premium_export_text,
        R.string.premium_elevation to R.string.premium_elevation_text,
        R.string.premium_sync to R.string.premium_sync_text,
        R.string.premium_geofences to R.string.premium_geofences_text
    ).mapTo(ArrayList()) { (title, text) ->
        ActionData(context.getString(title), context.getString(text), ActionIcon(R.drawable.ic_premium_feature))
    }

    /**
     * The purchases last read from the store that belong to the catalog and pass the signature check;
     * the listeners are told only when they change.
     */
    var purchases: List<Purchase> = emptyList()
        set(value) {
            if (field == value) return
            field = value
            listeners.forEach { it.onPurchaseChanged() }
        }

    fun hasAnyPurchase(): Boolean = purchases.any { it.isPurchased() }

    /** Reads both plans and the purchases; fails when the store can't be reached. */
    suspend fun loadAnnualMonthlyOffers(): Result<OfferPair> = runCatching {
        val products = queryProductDetails().getOrThrow()
        purchases = queryPurchases().getOrThrow()
        fun offer(id: String): Offer {
            val flow = products.first { it.productId == id }
            val purchase = purchases.find { it.products.first() == id }
            val status = when {
                purchase == null -> OfferStatus.NotPurchased
                purchase.isPurchased() -> OfferStatus.Purchased
                else -> OfferStatus.Pending
            }
            return Offer(status, ActiveSubscription(flow, flow.subscriptionOfferDetails!!.first(), purchase))
        }
        OfferPair(offer(ANNUAL), offer(MONTHLY))
    }

    /** Starts the store's purchase flow on the current screen, replacing [replacement]'s plan when given. */
    suspend fun startPurchaseFlow(
        flow: ProductDetails,
        source: ProductDetails.SubscriptionOfferDetails,
        replacement: ActiveSubscription?
    ): Result<Unit> {
        val activity = AppLifecycleTracker.instance?.currentActivity
            ?: return Result.failure(IllegalStateException("No activity"))
        return launchPurchaseFlow(activity, flow, source, replacement)
    }

    /** A finished purchase is read again, acknowledged and passed to the listeners. */
    override fun onPurchasesUpdated(result: BillingResult, list: MutableList<Purchase>?) {
        handleBillingSetupResult(result)
    }

    suspend fun acknowledgePurchase(purchase: Purchase): Result<Unit> = runCatching {
        // A purchase that is not yet purchased, or is already acknowledged, succeeds without
        // connecting.
        if (purchase.isPurchased() && !purchase.isAcknowledged) {
            val billingClient = connection.connect().getOrThrow()
            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            assertNoError(billingClient.acknowledgePurchase(params))
        }
    }

    suspend fun queryProductDetails(): Result<List<ProductDetails>> = runCatching {
        val billingClient = connection.connect().getOrThrow()
        val products = productIds.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType("subs")
                .build()
        }
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(products)
            .build()
        val result = billingClient.queryProductDetails(params)
        assertNoError(result.billingResult)
        val productList = checkNotNull(result.productDetailsList) { "productList is null" }
        // Every requested id must come back. A missing product fails the whole query.
        check(productList.size == productIds.size) { "productList size does not match dataSet size" }
        productList
    }

    suspend fun queryPurchases(): Result<List<Purchase>> = runCatching {
        val billingClient = connection.connect().getOrThrow()
        val params = QueryPurchasesParams.newBuilder()
            .setProductType("subs")
            .build()
        val result = billingClient.queryPurchasesAsync(params)
        assertNoError(result.billingResult)
        // Only purchases that isOwned accepts for the catalog are returned.
        result.purchasesList.toList().filter { isOwned(it, catalog) }
    }

    fun handleBillingSetupResult(result: BillingResult) {
        Log.d("nimbus_billing", arrayOf<Any?>(result).joinToString(", "))
        // Code 0 is the Play Billing OK response. Acknowledge results are discarded, so a failure
        // is retried only on a later setup.
        if (result.responseCode == 0) {
            val tracker = requireNotNull(AppLifecycleTracker.instance)
            tracker.processLifecycle.lifecycleScope.launch {
                queryPurchases().getOrNull()?.also { purchases = it }?.forEach { acknowledgePurchase(it) }
            }
        }
    }

    suspend fun launchPurchaseFlow(
        activity: Activity,
        productDetails: ProductDetails,
        offerDetails: ProductDetails.SubscriptionOfferDetails,
        activeSubscription: ActiveSubscription?
    ): Result<Unit> = runCatching {
        val billingClient = connection.connect().getOrThrow()
        val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .setOfferToken(offerDetails.offerToken)
            .build()
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productDetailsParams))
        // With an active purchase, its token turns the flow into an update of that subscription.
        val oldPurchase = activeSubscription?.purchase
        if (oldPurchase != null) {
            flowParams.setSubscriptionUpdateParams(
                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(oldPurchase.purchaseToken)
                    .build()
            )
        }
        val result = billingClient.launchBillingFlow(activity, flowParams.build())
        assertNoError(result)
    }

    companion object {
        const val ANNUAL = "premium_annual"
        const val MONTHLY = "premium_monthly"

        /** The app's repository, set at app start. */
        @JvmStatic
        var instance: BillingRepository? = null
    }
}
