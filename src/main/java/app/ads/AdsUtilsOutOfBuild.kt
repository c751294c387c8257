package app.ads

import android.content.Context
import app.billing2.FlowRequest
import database.RoomBuilder
import dates.DateParts
import okhttp3.Protocol
import sync.SyncedObject
import sync.SyncedObjectSnapshot
import java.io.IOException

// Helpers of AdsUtils.kt that stay out of the build: they copy library code (OkHttp, Room) or have no
// caller. Its purchase checks are built in PurchaseChecks.kt.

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
