package app.ads

import android.content.Context
import android.util.Base64
import app.billing2.BillingResult
import app.billing2.FlowRequest
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase
import database.RoomBuilder
import dates.DateParts
import okhttp3.Protocol
import security.DataVerifier
import sync.SyncedObject
import sync.SyncedObjectSnapshot
import java.io.IOException
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

// Helpers of AdsUtils.kt that stay out of the build: the purchase checks wait for the billing
// library (com.android.billingclient), the others copy library code (OkHttp, Room) or have no caller.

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

@Throws(IOException::class)
fun String.parseProtocol() = when {
    // Matches are exact and case-sensitive. Anything else throws IOException.
    this == "http/1.0" -> Protocol.HTTP_1_0
    this == "http/1.1" -> Protocol.HTTP_1_1
    this == "h2_prior_knowledge" -> Protocol.H2_PRIOR_KNOWLEDGE
    this == "h2" -> Protocol.HTTP_2
    this == "spdy/3.1" -> Protocol.SPDY_3
    this == "quic" -> Protocol.QUIC
    else -> throw IOException("Unexpected protocol: $this")
}

val FlowRequest.hasFreeTrial: Boolean
    get() = pricingPhases.pricingPhaseList.firstOrNull()?.priceAmountMicros == 0L

/**
 * Every state other than PENDING counts as purchased.
 */
fun Purchase.isPurchased(): Boolean =
    purchaseState != Purchase.PurchaseState.PENDING

// Approximates the period in days, counting 365-day years and 30-day months.
fun DateParts.toDays(): Int {
    // Worked example: 14 total months and 5 days give 14 / 12 * 365 = 365, 14 % 12 * 30 = 60, plus
    // 5, so 430 days.
    val inYears = totalMonths() / 12 * 365
    val inMonths = totalMonths() % 12 * 30
    val inDays = days()

    return inYears + inMonths + inDays
}

fun SyncedObject.snapshot(): SyncedObjectSnapshot {
    if (isDeleted) throw IllegalArgumentException("Object deleted")
    return SyncedObjectSnapshot(id, data, version)
}

fun <T> databaseBuilder(context: Context, klass: Class<T>, name: String?): RoomBuilder<T> {
    // Null, empty and whitespace-only names are all rejected.
    require(!name.isNullOrBlank()) {
        "Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder"
    }
    return RoomBuilder(context, klass, name)
}
