package app.billing

import android.content.Context
import app.feature.PurchaseListener
import com.android.billingclient.api.Purchase
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The app's subscription state from the store: the purchases last read, and who is told when
 * they change. Without a store nothing is read, so nothing is purchased.
 */
class BillingRepository(val context: Context) {
    val listeners: MutableSet<PurchaseListener> = CopyOnWriteArraySet()

    /** The purchases last read from the store that belong to the catalog and pass the signature check. */
    var purchases: List<Purchase> = emptyList()
        set(value) {
            field = value
            listeners.forEach { it.onPurchaseChanged() }
        }

    fun hasAnyPurchase(): Boolean = purchases.isNotEmpty()

    companion object {
        /** The app's repository, set at app start. */
        @JvmStatic
        var instance: BillingRepository? = null
    }
}
