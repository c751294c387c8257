package app.hints

import android.content.Context
import app.lifecycle2.ActionCondition
import app.recommendation.AppsInfoRefresher
import app.recommendation.AppsInfoRepository

/**
 * The recommended apps of this app ([Context.getPackageName] is the domain the list service is
 * asked for), cached in the lib's own preferences and fetched from [address], the
 * recommendation_address setting. The app start shows the list when [condition] holds; nothing in
 * the app limits it further, so it holds whenever a list is cached.
 */
class RecommendationController(context: Context, address: String) {
    val repository = AppsInfoRepository(
        context.getSharedPreferences("recommendation-lib-android", Context.MODE_PRIVATE),
        context.packageName,
        address
    )
    val refresher = AppsInfoRefresher(repository)
    val condition = ActionCondition { true }
}
