package app.auth2

import ads.AdvertHolder
import analytics.AnalyticsHolder
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded
import com.quanoria.android.apps.auth.lib.android.ui.register.RegisterFragment
import com.google.android.gms.internal.play_billing.B_2
import tracking.PairRecord
import utils.textString

suspend fun registerClickCoroutine(viewId: Int, fragment: RegisterFragment){
    // requireNotNull throws if advertViewer is null; the interstitial check runs for every view
    // id, not only the send button.
    requireNotNull(AdvertHolder.advertViewer).showInterstitialAdIfNeeded()
    if (viewId == com.quanoria.android.apps.auth.R.id.sendButton) {

        B_2.n(AnalyticsHolder.analytics, "CustomRegistrationClick")

        val email = fragment.binding.emailEditText.textString()
        val password = fragment.binding.passwordEditText.textString()

        B_2.q(fragment, PairRecord(email, password))
    }
}
