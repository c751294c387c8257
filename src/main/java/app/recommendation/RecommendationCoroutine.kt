package app.recommendation

import android.content.Intent
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.withResumed
import app.ads.AdsUtils
import app.analytics.Analytics
import app.ui.recommendations.RecommendationFragment
import com.quanoria.android.apps.base.ui.lib.android.activity.FullscreenActivity
import com.google.android.gms.internal.play_billing.B_2
import kotlinx.coroutines.CoroutineScope

/**
 * Same key and flag as TaskLambda kind 0. The constructor takes an ArrayList, so the bundled value
 * is an ArrayList at runtime.
 */
class RecommendationCoroutine(val activity: FragmentActivity, appsInfo: ArrayList<*>) {
    val appsInfo: List<*> = appsInfo

    suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the activity is at least RESUMED, so startActivity never runs while it is
        // stopped; if the lifecycle is destroyed first, withResumed throws instead.
        activity.lifecycle.withResumed {
            B_2.n(Analytics.logger, "ShowRecommendationView")
            val fragmentBundle = AdsUtils.buildFragmentBundle(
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
