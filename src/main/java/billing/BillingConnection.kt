package billing

import android.content.Context
import app.ads.assertNoError
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.PurchasesUpdatedListener
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The store's billing client, connected when an operation needs it and reused while it is ready.
 * Each finished setup goes to [onSetup]; purchase updates go to [listener].
 */
class BillingConnection(
    context: Context,
    listener: PurchasesUpdatedListener,
    private val onSetup: (BillingResult) -> Unit
) {
    private val client = BillingClient.newBuilder(context)
        .setListener(listener)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    /** Fails when the store can't be reached. */
    suspend fun connect(): Result<BillingClient> = runCatching {
        if (!client.isReady) {
            val result = suspendCancellableCoroutine { continuation ->
                client.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(result: BillingResult) {
                        if (continuation.isActive) continuation.resume(result)
                    }

                    override fun onBillingServiceDisconnected() {}
                })
            }
            onSetup(result)
            assertNoError(result)
        }
        client
    }
}
