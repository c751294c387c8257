package offers

import subscription.ActiveSubscription

/** Where a plan stands for this user. */
enum class OfferStatus { NotPurchased, Pending, Purchased }

/** A plan with its status. */
data class Offer(val status: OfferStatus, val detail: ActiveSubscription)

/** The annual plan (first) and the monthly plan (second). */
data class OfferPair(val first: Offer, val second: Offer)
