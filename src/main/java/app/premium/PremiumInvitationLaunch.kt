package app.premium

import android.content.Intent
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.withResumed
import app.navigation.buildFragmentBundle
import com.quanoria.android.apps.base.ui.lib.android.activity.FullscreenActivity
import com.quanoria.android.apps.billing.lib.android.ui.main.BillingFragment
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The premium invitation of the app start (SwitchedTask case 0): once [owner] is resumed, the
 * Premium screen opens full screen, as the recommendations do. The flag and the continuation are
 * the suspend block's own and stay unused.
 */
class PremiumInvitationLaunch(
    val activity: FragmentActivity,
    val owner: LifecycleOwner,
    val fromSettings: Boolean,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.lifecycle.withResumed {
            activity.startActivity(Intent(activity, FullscreenActivity::class.java).apply {
                putExtras(buildFragmentBundle(BillingFragment::class, bundleOf()))
                setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            })
        }
    }
}
