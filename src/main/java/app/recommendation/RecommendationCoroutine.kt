package app.recommendation

import android.content.Intent
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.withResumed
import app.analytics.Analytics
import app.navigation.buildFragmentBundle
import app.ui.recommendations.RecommendationFragment
import com.quanoria.android.apps.base.ui.lib.android.activity.FullscreenActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Same key and flag as TaskLambda kind 0. The list is copied into an ArrayList, so the bundled
 * value is an ArrayList at runtime. Launched as a coroutine block (its scope is the receiver);
 * the continuation is unused.
 */
class RecommendationCoroutine(
    val activity: FragmentActivity,
    appsInfo: List<*>,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    val appsInfo: List<*> = ArrayList(appsInfo)

    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the activity is at least RESUMED, so startActivity never runs while it is
        // stopped; if the lifecycle is destroyed first, withResumed throws instead.
        activity.lifecycle.withResumed {
            Analytics.logEvent("ShowRecommendationView")
            val fragmentBundle = buildFragmentBundle(
                RecommendationFragment::class,
                bundleOf("appsInfo" to appsInfo)
            )
            val recIntent = Intent(activity, FullscreenActivity::class.java).apply {
                putExtras(fragmentBundle)
                setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            }
            activity.startActivity(recIntent)
        }
    }
}
