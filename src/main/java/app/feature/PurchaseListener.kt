package app.feature

/** Told when the purchases that the billing repository holds change. */
interface PurchaseListener {
    fun onPurchaseChanged()
}
