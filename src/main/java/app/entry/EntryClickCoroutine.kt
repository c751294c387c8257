package app.entry

import adverts.AdvertViewerHolder
import app.analytics.Analytics
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded
import com.quanoria.android.apps.auth.lib.android.ui.entry.EntryFragment
import com.google.android.gms.internal.play_billing.B_2
import login.StateDefault
import login.StateNone
import navigation.EventNavigator
import util.createBundle

class EntryClickCoroutine(
    val viewId: Int,
    val fragment: EntryFragment
) {
    suspend fun run() {
        // Throws if no presenter is set, so no click is handled without one.
        val presenter = AdvertViewerHolder.presenter ?: throw IllegalArgumentException("Required value was null.")
        // The ad step runs before the when, even for view ids that match no branch.
        presenter.showInterstitialAdIfNeeded()
        // Unknown view ids do nothing further after the ad step.
        when (viewId) {
            R.id.registerOpenSolidButton -> {
                B_2.n(Analytics.instance, "OpenRegistrationClick")
                val bundle = createBundle()
                EventNavigator.navigate(fragment, R.id.loginRegisterSolidFragment, bundle)
            }
            R.id.signInWithGoogleButton -> {
                B_2.n(Analytics.instance, "GoogleRegistrationClick")
                B_2.q(fragment, StateDefault)
            }
            R.id.signInWithFbButton -> {
                B_2.n(Analytics.instance, "FacebookRegistrationClick")
                B_2.q(fragment, StateNone)
            }
            R.id.loginOpenSolidButton -> {
                B_2.n(Analytics.instance, "OpenLoginPanelClick")
                val bundle = createBundle()
                EventNavigator.navigate(fragment, R.id.loginAntiSolidFragment, bundle)
            }
        }
    }
}
