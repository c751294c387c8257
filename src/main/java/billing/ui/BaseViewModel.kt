package billing.ui

import android.content.Intent
import app.feature.PurchaseListener
import com.android.billingclient.api.ProductDetails
import com.melralor.gps.coordinates.lite.R
import java.util.Currency
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.StateFlow
import offers.Offer
import offers.OfferPair

/**
 * The Premium screen's view model: the offers and the selected plan that billing_layout shows, the
 * screen's actions, and the lifecycle calls of SubscriptionViewModel on the app's view model.
 */
abstract class BaseViewModel : app.navigation.BaseViewModel(), PurchaseListener {
    abstract val subscriptions: StateFlow<OfferDetailItem>
    abstract val uiState: StateFlow<Offer?>
    abstract val errorState: StateFlow<Throwable?>
    /** True when the second (monthly) plan is selected, false for the first (annual) one. */
    abstract val secondPlanSelected: StateFlow<Boolean>

    abstract fun hideLoading()
    abstract fun showLoading()
    abstract fun openSubscriptionManagement()
    abstract fun restorePurchases()
    abstract fun reloadAfterDelay()
    open fun onStart() {}
    open fun onCreate() {}
    open fun onResume() {}
    open fun onDestroy() {}

    override fun onReady() = onCreate()
    override fun onShow() = onStart()
    override fun onLoad() = onDestroy()
    override fun onPurchaseChanged() = reloadAfterDelay()

    fun purchase() = openSubscriptionManagement()
    fun selectAnnualPeriod() = hideLoading()
    fun selectMonthlyPeriod() = showLoading()
    fun restore() = restorePurchases()
    fun resolvePendingTransactions() = reloadAfterDelay()

    fun string(id: Int) = getString(id)
    fun startActivity(intent: Intent) = onNavigationIntent(intent)

    /** The texts of both plans: each plan's price and period, and what the annual plan saves a month. */
    fun toSubscriptionInfo(result: Result<OfferPair>?): OfferDetailItem {
        val offerPair = result?.getOrNull() ?: return OfferDetailItem("-", "-", "-", "-", "-", "-", null)
        val basePlan = offerPair.second.phase
        val offer = offerPair.first.phase
        val months = offer.billingPeriod.months
        val perMonth = offer.priceAmountMicros / 1e6 / months
        val currency = Currency.getInstance(offer.priceCurrencyCode)
        val perSub = "%.2f %s / %s".format(perMonth, currency.symbol, getString(R.string.subscription_period_month))
        val discount = getString(R.string.subscription_discount).format(
            ((1.0 - perMonth * 1e6 / basePlan.priceAmountMicros * basePlan.billingPeriod.months) * 100.0).roundToInt())
        return OfferDetailItem(basePlan.formattedPrice, offer.formattedPrice, perSub, discount,
            formatPeriod(basePlan.billingPeriod), formatPeriod(offer.billingPeriod), offerPair)
    }

    private val Offer.phase: ProductDetails.PricingPhase get() = detail.source.pricingPhases.pricingPhaseList.last()

    // ISO 8601 periods as the store gives them: P1M, P3M, P1Y.
    private val String.months get() = removePrefix("P").dropLast(1).toInt() * if (endsWith("Y")) 12 else 1

    private fun formatPeriod(period: String) =
        if (period.endsWith("Y")) getString(R.string.subscription_period_year) else "${period.months} " +
            getString(R.string.subscription_period_month)
}

/** The texts of both plans for billing_layout; [offers] is null until the offers are loaded. */
data class OfferDetailItem(
    val currentPrice: String,
    val offerPrice: String,
    val perSubscription: String,
    val discount: String,
    val currentPeriod: String,
    val offerPeriod: String,
    val offers: OfferPair?
) {
    val firstPlan get() = offers?.first
    val secondPlan get() = offers?.second
}
