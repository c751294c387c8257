package app.ads

import android.util.Base64
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import products.ProductCatalog
import security.DataVerifier

// The purchase checks of AdsUtils.kt, which the billing repository runs on what the store returns.

fun assertNoError(result: BillingResult) {
    if (result.responseCode != BillingResponseCode.OK) {
        throw IllegalStateException(result.toString())
    }
}

fun verifySignature(purchase: Purchase, dataVerifier: DataVerifier): Boolean {
    val signedData = purchase.originalJson
    val signature = purchase.signature
    val key = dataVerifier.publicKey
    // Any empty input cannot be verified, so it counts as invalid.
    if (key.isEmpty() || signature.isEmpty() || signedData.isEmpty()) {
        return false
    }

    // Malformed Base64, a bad key or an algorithm failure yields false instead of throwing.
    return kotlin.runCatching {
        val decodedKey = Base64.decode(key, Base64.DEFAULT)
        val fact = KeyFactory.getInstance("RSA")
        val pKey = fact.generatePublic(X509EncodedKeySpec(decodedKey))
        val sig = Signature.getInstance("SHA1withRSA")
        sig.initVerify(pKey)
        sig.update(signedData.toByteArray())
        sig.verify(Base64.decode(signature, Base64.DEFAULT))
    }.getOrDefault(false)
}

/**
 * Every state other than PENDING counts as purchased.
 */
fun Purchase.isPurchased(): Boolean =
    purchaseState != Purchase.PurchaseState.PENDING

/** A purchase is the app's when it buys one of the catalog's products and its signature holds. */
fun isOwned(purchase: Purchase, catalog: ProductCatalog): Boolean =
    purchase.products.any { it in catalog.productIds } && verifySignature(purchase, catalog.dataVerifier)
