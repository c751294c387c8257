package app.rating

import android.app.Activity
import android.content.Context
import com.google.android.play.core.review.ReviewManagerFactory
import kotlinx.coroutines.tasks.await

/** Counts the saves that may lead to a rating request, and holds the review client. */
class RateStorage(context: Context) {
    private val preferences = context.getSharedPreferences("rate_app", Context.MODE_PRIVATE)
    val reviewManager = ReviewManagerFactory.create(context)

    fun getNumberOfActions() = preferences.getInt("number_of_actions", 0)

    fun incrementNumberOfActions() = preferences.edit().putInt("number_of_actions", getNumberOfActions() + 1).apply()

    fun clearNumberOfActions() = preferences.edit().remove("number_of_actions").apply()
}

/** Play's in-app review flow over the activity. */
suspend fun requestRateDialog(service: RateStorage, activity: Activity) {
    val info = service.reviewManager.requestReviewFlow().await()
    service.reviewManager.launchReviewFlow(activity, info).await()
}
