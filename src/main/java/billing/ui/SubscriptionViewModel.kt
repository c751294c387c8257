package billing.ui

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.viewModelScope
import app.analytics.Analytics
import app.billing.BillingRepository
import app.feature.PurchaseListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import offers.OfferPair
import offers.OfferStatus
import app.ui.util.combineTwoFlows as combineState
import app.ui.util.mapFlow as mapState
import com.melralor.gps.coordinates.lite.R
import kotlin.time.Duration.Companion.seconds

// Loads the subscription offers, opens the store's subscription page for a purchased plan
// and starts the purchase flow for a plan that is not purchased yet.
class SubscriptionViewModel : BaseViewModel(), PurchaseListener {

    private val listeners = mutableSetOf<PurchaseListener>()

    // Result of the last offer load; null while a load is in progress
    private val resultState = MutableStateFlow<Result<OfferPair>?>(null)

    private val loadingFlag = MutableStateFlow(false)

    override val subscriptions = mapState(viewModelScope, resultState) { toSubscriptionInfo(it) }

    /**
     * loadingFlag also selects the plan: true picks the second plan and false the first.
     * openSubscriptionManagement applies the same mapping to the offers.
     */
    override val uiState = combineState(viewModelScope, loadingFlag, subscriptions) { flag, subscription ->
        if (flag) subscription.secondPlan else subscription.firstPlan
    }

    // Flow that provides the error of the last offer load
    override val errorState = mapState(viewModelScope, resultState) { it?.exceptionOrNull() }

    override val secondPlanSelected: StateFlow<Boolean>
        get() = loadingFlag

    // Function to reload data
    private suspend fun reload(): Result<OfferPair> {
        // Set to null to show loading state
        resultState.update { null }
        // resultState stays null until this returns, so errorState is cleared and
        // openSubscriptionManagement does nothing while the load runs.
        val result = requireInstance().loadAnnualMonthlyOffers()
        resultState.update { result }
        return result
    }

    /**
     * Throws IllegalArgumentException when BillingRepository.instance is null, in every lifecycle
     * callback that uses it.
     */
    private fun requireInstance(): BillingRepository = requireNotNull(BillingRepository.instance)

    override fun hideLoading() {
        loadingFlag.value = false
    }

    override fun showLoading() {
        loadingFlag.value = true
    }

    // Opens the store's subscription page if the selected plan is purchased, otherwise starts its
    // purchase flow, replacing the other plan when that one is purchased
    override fun openSubscriptionManagement() {
        val result = resultState.value ?: return

        // A failed load leaves no offers, so nothing is opened or purchased until a later reload
        // succeeds.
        val offers = result.getOrNull() ?: return
        val selected = if (loadingFlag.value) offers.second else offers.first
        val other = if (loadingFlag.value) offers.first else offers.second

        val detail = selected.detail

        if (selected.status == OfferStatus.Purchased) {
            val purchaseInfo = detail.purchase
                ?: return // Exit if no purchase data exists for this subscription
            val packageName =
                purchaseInfo.packageName ?: return

            val subscriptionId = detail.flow.productId

            // Build the deep link URL for managing the subscription
            val deepLinkUrl =
                "https://play.google.com/store/account/subscriptions?sku=$subscriptionId&package=$packageName"

            // Create an Intent to open the subscription management page
            val intent = Intent().apply {
                action = Intent.ACTION_VIEW
                data = Uri.parse(deepLinkUrl)
            }

            startActivity(intent)

        } else {
            // Only a purchased other plan is passed as the replacement; otherwise null is passed
            // and the purchase does not replace a plan.
            val replacement = (if (other.status == OfferStatus.Purchased) other else null)?.detail
            launchWithLoading {
                requireInstance().startPurchaseFlow(detail.flow, detail.source, replacement).onFailure {
                    postError(getString(R.string.error_subscription_purchase_flow), it)
                }
            }
        }
    }

    // Function to restore purchases when the user requests it
    override fun restorePurchases() {
        launchWithLoading {
            reload()
                .onFailure { postError(string(R.string.error_subscription_restore), it) }
        }
    }

    // Reloads the offers after a delay of two seconds
    override fun reloadAfterDelay() {
        launchWithLoading {
            delay(2.seconds)
            // The completion message is posted only if this reload succeeds.
            // It says the subscription is active, so it is posted only for a purchased plan.
            reload()
                .onSuccess { if (OfferStatus.Purchased in listOf(it.first.status, it.second.status)) postMessage(string(R.string.message_subscription_complete)) }
                .onFailure { postError(string(R.string.error_subscription_restore), it) }
        }
    }

    override fun onStart() {
        launchWithLoading {
            reload()
        }

        // Notify the user if a purchase has already been completed.
        if (requireInstance().hasAnyPurchase()) {
            // Runs on every onStart while any purchase exists, so the message and the event repeat
            // each time.
            emit(messageEvents, getString(R.string.message_purchased_continue_trial))

            Analytics.logEvent("PurchasedSubscription")
        }
    }

    // Registers this view model with the billing repository's listeners
    override fun onCreate() {
        // Paired with the removal in onDestroy, so each creation registers this view model exactly
        // once.
        requireInstance().listeners.add(this)
    }

    override fun onResume() {
        // onStart also reloads, so a start followed by a resume runs two loads.
        launchWithLoading {
            reload()
        }
    }

    // Removes this view model from the billing repository's listeners
    override fun onDestroy() {
        requireInstance().listeners.remove(this)
    }

}
