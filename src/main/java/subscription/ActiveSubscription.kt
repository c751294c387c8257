package subscription

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

/** One plan as the store offers it: its product, the offer to buy, and its purchase if there is one. */
data class ActiveSubscription(
    val flow: ProductDetails,
    val source: ProductDetails.SubscriptionOfferDetails,
    val purchase: Purchase?
)
