package app.billing

import android.content.SharedPreferences
import app.lifecycle2.ActionCondition

/**
 * The premium invitation of the app start (SwitchedFlowAction case 0): offered while nothing is
 * bought, at most once per [RetryScheduler] interval. Reading the purchases for it restores them at
 * each start.
 */
class ElevationTileHolder(private val repository: BillingRepository, preferences: SharedPreferences) {
    val retryScheduler = RetryScheduler(preferences)

    /** The purchases are read from the store first, so a subscriber on a new start is not invited. */
    suspend fun hasAnyPurchase(): Boolean {
        repository.queryPurchases().onSuccess { repository.purchases = it }
        return repository.hasAnyPurchase()
    }
}

/** Due when the last offer is a day old or more; being asked while due books the offer. */
class RetryScheduler(private val preferences: SharedPreferences, private val intervalMillis: Long = 24 * 60 * 60 * 1000L) {
    val condition = ActionCondition {
        val now = System.currentTimeMillis()
        (now - preferences.getLong(KEY, 0L) >= intervalMillis).also { due ->
            if (due) preferences.edit().putLong(KEY, now).apply()
        }
    }

    private companion object {
        const val KEY = "premiumInvitationShownAt"
    }
}
